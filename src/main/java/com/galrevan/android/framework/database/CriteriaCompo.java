/*
 * Joins Criteria side by side, pairing each one with the AND/OR word stored at the same index in
 * conditions. render produces one parenthesised SQL condition, renderLdap produces a nested prefix
 * filter, and renderWhere adds the WHERE keyword.
 */
package com.galrevan.android.framework.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询复合类, 只能用于连接查询的同级查询条件
 * @see Criteria
 */
public class CriteriaCompo extends CriteriaElement{
	private List<Criteria > elements	= new ArrayList<Criteria>();
	private List<String> conditions =  new ArrayList<String>();
	
	public CriteriaCompo(){
	}

	public CriteriaCompo(Criteria element, String condition){
		this.elements.add(element);
		this.conditions.add(condition);
	}
	
	public CriteriaCompo(Criteria element){
		this(element,"AND");
	}
	
	
	public void add(Criteria element)
	{
		this.add(element,"AND");
	}
	
	public void add(Criteria element, String condition)
	{
		this.elements.add(element);
		this.conditions.add(condition);
	}
	
	@Override
	public String render()
	{
		String ret = new String();
		Integer count = this.elements.size();
		if(count > 0)
		{
			// The first element's condition is never used. If the first element renders empty, ret
			// stays "( " and the next non-empty element is added without its condition. If every
			// element is empty, the result is an empty string. Example: a=1 AND b=2 gives "( `a` =
			// '1' AND `b` = '2')".
			ret =String.format("( %s",this.elements.get(0).render());
			for(int i = 1; i < count; i++)
			{
				// A criterion without a value renders empty and is left out with its condition
				String element = this.elements.get(i).render();
				if(element.length() > 0)
					ret = ret.concat(String.format(ret.equals("( ") ? "%2$s" : " %s %s",this.conditions.get(i),element));
			}
			
			ret = ret.equals("( ") ? new String() : ret.concat(String.format(")"));
		}
		return ret;
	}
	
    /**
     * Renders the criteria composition as a LDAP search string
     */
	@Override
	public String renderLdap()
	{
		String ret = new String();
		Integer count = this.elements.size();
		if(count > 0)
		{
			ret = this.elements.get(0).renderLdap();
			for(int i = 1; i < count; i++)
			{
				// Folds from the left: A, then B with AND, then C with OR, gives "( | ( & A B ) C
				// )". Only "AND", in any letter case, maps to &.
				String condition = "|";
				if(this.conditions.get(i).toUpperCase().equals("AND"))
					condition =  "&";
				ret = String.format("( %s %s %s )", condition, ret, this.elements.get(i).renderLdap());
			}
		}
		return ret;
	}
	
	@Override
	public String renderWhere()
	{
		String ret = render();
		return ret.length() == 0 ? ret : String.format("WHERE %s",ret); 
	}
}
