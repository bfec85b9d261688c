/*
 * Builds one comparison of a column against a value and renders it as a SQL condition or as an
 * LDAP-style filter. render and renderLdap both rewrite the value and operator fields as they
 * work, so a Criteria's stored state can change after it is rendered. CriteriaCompo joins several
 * of these and drops any Criteria that renders empty.
 */
package com.galrevan.android.framework.database;

/**
 * 查询基本类,也是组成查询条件的基本元素
 * @see CriteriaElement
 */

public class Criteria extends CriteriaElement{
	/**
	 * NORMAL values are escaped and quoted on render. SPECIAL values go into the SQL exactly as
	 * given.
	 */
	public static enum TYPE
	{
		NORMAL,
		SPECIAL
	}
	
	private String column = null;
	private String operator = null;
	private Object value = null;
	
	private TYPE type = TYPE.NORMAL;
	
	public Criteria(String column, Object value, String operator, TYPE type)
	{
		this.column = column;
		this.value = value;
		this.operator = operator;
		this.type = type;
	}
	
	
	public Criteria(String column,Object value, String operator)
	{
		this(column,value,operator,TYPE.NORMAL);
	}
	
	public Criteria(String column,Object value){
		this(column,value,"=",TYPE.NORMAL);
	}
	
	public String render()
	{
		String tmp;
		// IN and NOT IN reuse renderLdap's list output. A value of "(1, 2)" becomes "('1','2')",
		// which gives "`id` IN ('1','2')". operator must be non-null.
		if("IN".equals(operator.toUpperCase()) || "NOT IN".equals(operator.toUpperCase()))
		{
			tmp = this.renderLdap();
		} 
		else
		{
			// Check for NULL value
			Object value = this.value;
			if (value == null)
			{
				return new String();
			} else if (value instanceof Number) {
				this.value = value.toString();
			}	
	
			tmp = this.value.toString().trim().replaceAll("\n", "");
			
			if(tmp.length() == 0)
				return new String();
			
			// Escape and quote the value unless it is wrapped in backticks
			if (this.type == TYPE.NORMAL)
			{
				// Quoting is skipped only when both ends are backticks. So "`price`" compares
				// against another column, while O'Neil becomes 'O''Neil'.
				if ((tmp.substring(0, 1).equals("`") == false)
						|| (tmp.substring(tmp.length() - 1, tmp.length())
								.equals("`") == false))
				{
					tmp = tmp.replace("'", "''");
					tmp = String.format("'%s'", tmp);
				}
			}
		}
		return String.format("`%s` %s %s", this.column, this.operator, tmp);
	}
	
	public String renderLdap(){
		// Convert to LDAP syntax
		if(this.operator.equals(">"))
		{
			// Strict comparisons widen to inclusive ones, and the change stays in operator. For
			// example, age > 3 renders "(age >= 3)".
			this.operator = ">=";
		}
		if(this.operator.equals("<"))
		{
			this.operator = "<=";
		}
		
		// Numbers are rendered as strings
		Object value = this.value;
		if (value instanceof Number) 
		{
			this.value = value.toString();
		}
		
		if(this.operator.equals("!=") || this.operator.equals("<>")){
			return String.format("(!(%s = %s))",this.column,this.value);
		}
		else
		{
			String strValue = String.valueOf(this.value);
			if ("IN".equals(operator.toUpperCase()) || "NOT IN".equals(operator.toUpperCase()))
			{
				strValue = strValue.replace("(", "").replace(")", "");
				strValue = strValue.replace("(", "");
				String result = new String();
				String[] values = strValue.split(",");
				int i ;
				
				for(i=0; i< values.length; i++)
				{
					result = result.concat(String.format("'%s'," , values[i].trim().replace("'", "''")));
				}
				
				if(result.length() > 0)
					result = result.substring(0 ,result.length() - 1);
				
				result = String.format("(%s)", result);
				
				return result;
			}
			
			// Return the rendered element
			return String.format("(%s %s %s)", this.column, this.operator, this.value);
		}
	}

	
	// Renders where clause
	public String renderWhere(){
		String ret = render();
		return ret.length() == 0 ? new String() :  String.format("WHERE %s", ret);
	}
}
