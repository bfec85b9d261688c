/*
 * Runs create, read, update and delete work for one table through a helper chosen by
 * DatabaseChooser. setTableName must be called before the other methods, because it loads the
 * column list, the column types and the primary key that every SQL builder here relies on. Reads
 * go through invincibleSql, which turns cursor rows into DataObjects typed by those column types
 * and marked OLD. Failures are printed and returned as false, null, zero or an empty list instead
 * of being thrown.
 */
package com.galrevan.android.framework.database;

import android.database.Cursor;
import android.util.Log;

import com.galrevan.android.framework.IFMHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.dataobject.DataObject.DataType;
import com.galrevan.android.framework.dataobject.DataObject.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 *	操作数据库的例行工作类
 * 	数据库增删查改<br>
 * 	构造 {@link DatabaseHandler} 用 {@link Criteria} 设定查询条件
 * @see IDatabaseHelper
 */

public class DatabaseHandler extends IFMHandler
{
	// 底层数据库操作助手
	private IDatabaseHelper                     helper              = null;

	// 表的结构集
	private ArrayList<DataObject>                               schemas             = new ArrayList<DataObject>();

	// 表的字段名和数据类型的对应
	private HashMap<String, DataObject.DataType>                typeMappings        = new HashMap<String, DataObject.DataType>();

	private String                                              tableName           = null;
	/**
	 * Holds the name of the column whose table_info pk value is 1. Lookups, default ordering,
	 * insert ids, updates and deletes all key on it.
	 */
	private String                                              primaryKey          = null;

	public DatabaseHandler(DataObject dataSetting) {
		// helper stays null when the chooser fails. The write methods then return false, and
		// invincibleSql returns null.
		this.helper = DatabaseChooser.instance().helperWithName(dataSetting);
	}

	public boolean reload(){
		try
		{
			// Returns true even when there is no helper; only an exception from close or open
			// gives false.
			if(this.helper != null)
			{
				this.helper.close();
				this.helper.open();
			}
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * 设定表名并读取表结构
	 * @param tableName 表名
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
		// Clearing typeMappings first makes invincibleSql read every table_info column as a
		// string. That is why pk is cast to String and then parsed.
		this.typeMappings.clear();
		this.schemas = this.invincibleSql(String.format("pragma table_info (`%s`)",tableName));
		if (this.schemas == null)
			return;

		for (DataObject column : this.schemas) {
			String name = (String) column.getVariable("name");
			/*
			 * pragma_table_info = { "cid": 0, "dflt_value": null, "name": "id",
			 * "notnull": 1, "pk": 1, "type": "integer"}
			 */
			this.typeMappings.put(name, sqliteType2DataType((String) column.getVariable("type")));
			int i = Integer.parseInt((String) column.getVariable("pk"));
			// With a composite key, table_info numbers the key columns 1, 2 and so on, so only the
			// first key column becomes primaryKey.
			if (i == 1)
			{
				System.out.println(name + "=" + column.getVariable("pk") + "=" + Boolean.valueOf((String) column.getVariable("pk")));
				this.primaryKey = name;
			}
		}

	}

	/**
	 * 将数据库数据类型转为框架数据类型
	 *
	 * @param sqliteType
	 *            类型
	 * @return 类型
	 */
	private DataType sqliteType2DataType(String sqliteType) {
		String sqliteTyp = sqliteType.toLowerCase();
		// Matching uses exact names after lowercasing. "INTEGER" maps to INT, while sized types
		// such as varchar(20) or decimal(10,2) fall through to STRING.
		if (sqliteTyp.equals("integer") || sqliteTyp.equals("int")
				|| sqliteTyp.equals("tinyint")  || sqliteTyp.equals("smallint")
				|| sqliteTyp.equals("mediumint")  || sqliteTyp.equals("bitint")
				|| sqliteTyp.equals("unsigned big int")  || sqliteTyp.equals("int2")
				|| sqliteTyp.equals("int8") || sqliteTyp.equals("boolean") || sqliteTyp.equals("numeric")
				) {
			return DataType.INT;
		} else if (sqliteTyp.equals("real") || sqliteTyp.equals("double")
				|| sqliteTyp.equals("double precision")
				|| sqliteTyp.equals("float")) {
			return DataType.FLOAT;
		} else if ( sqliteTyp.equals("blob") ) {
			return DataType.BLOB;
		}

		return DataType.STRING;
	}

	public ArrayList<DataObject> invincibleSql(String sql) {
		try {
			if (this.helper == null) {
				Log.e("DataObjectHandler", "helper is null");
				return null;
			}

			ArrayList<DataObject> ret = new ArrayList<DataObject>();
			if(sql.toLowerCase().substring(0,6).equals("insert") || sql.toLowerCase().substring(0, 6).equals("update") || sql.toLowerCase().substring(0, 6).equals("delete")){
				boolean result = this.helper.execute(sql);
				return result == true ? ret : null;
			}
			Cursor c = this.helper.query(sql);
			if (c == null) {
				throw new DatabaseHelperException("cursor is null");
			}

			// A query that returns no rows also lands here, so callers cannot tell an empty result
			// from a failed one.
			if (c.moveToFirst() == false) {
				c.close();
				throw new DatabaseHelperException("move curosr to first fail");
			}

			int r, i;
			for (r = 0; r < c.getCount(); r++) {
				DataObject dataObject = new DataObject();
				for (i = 0; i < c.getColumnCount(); i++) {
					String name = c.getColumnName(i);
					// Columns not in the table's schema, such as COUNT(*) or aliases, are read as
					// strings.
					if(typeMappings.get(name) == null){
						dataObject.initVariable(name,DataType.STRING, c.getString(i));
					}else{	

						DataType type = this.typeMappings.get(name);
						if (type == DataType.INT) {
							dataObject.initVariable(name,type, c.getInt(i));
						}
						if (type == DataType.FLOAT) {
							dataObject.initVariable(name,type, c.getFloat(i));
						}
						if (type == DataType.BLOB) {
							dataObject.initVariable(name,type, c.getBlob(i));
						}
						if (type == DataType.STRING) {
							dataObject.initVariable(name,type, c.getString(i));
						}
					}
				}
				// OLD makes insertByDataObject issue an UPDATE for objects that were read back
				// from the database.
				dataObject.setStatus(Status.OLD);
				ret.add(dataObject);
				c.moveToNext();
			}
			c.close();
			return ret;

		} catch (DatabaseHelperException e) {
			System.out.println("query fail, reason = " + e.getMessage());
			return new ArrayList<DataObject>();
		} catch (Exception e) {
			System.out.println("query fail, reason = " + e.getMessage());
			return new ArrayList<DataObject>();
		}
	}

	public DataObject getDataByPrimaryKey(Object primaryValue) {
		if (primaryValue instanceof Number) {
			primaryValue = primaryValue.toString();
		}

		// The key is always quoted, with its single quotes doubled. Both zero matching rows and
		// several matching rows give null.
		String sql = String.format("SELECT * FROM `%s` WHERE `%s` = '%s'",this.tableName, this.primaryKey, String.valueOf(primaryValue).replace("'", "''"));
		ArrayList<DataObject> objs = this.invincibleSql(sql);
		if (objs != null && objs.size() == 1) {
			return objs.get(0);
		}

		System.out.println("object count not equal 1");
		return null;
	}
	
	public void begin()
	{
		try {
			// Errors are printed and not passed on, so callers get no signal that the call failed.
			this.helper.execute("BEGIN;");
		} catch (DatabaseHelperException e) {
			System.out.println("transaction begin fail.");
		}
	}
	
	public void end()
	{
		try {
			// In SQLite, END is a synonym for COMMIT.
			this.helper.execute("END;");
		} catch (DatabaseHelperException e) {
			System.out.println("transaction end fail.");
		}
	}
	
	public void rollback()
	{
		try {
			this.helper.execute("ROLLBACK");
		} catch (DatabaseHelperException e) {
			System.out.println("transaction rollback fail.");
		}
	}

	public ArrayList<DataObject> getDataByCriteria(CriteriaElement criteriaElement) {
		String sql = String.format("SELECT * FROM `%s`",this.tableName);
		if (criteriaElement != null)
		{
			sql = sql.concat(criteriaElement.renderWhere());

			// groupBy is quoted as a single column name. orderBy is inserted raw, so it can hold
			// an expression such as "name DESC, id".
			if (criteriaElement.groupBy != null)
			{
				sql = sql.concat(String.format(" GROUP BY `%s`",criteriaElement.groupBy));
			}

			if (criteriaElement.orderBy != null)
			{
				sql = sql.concat(String.format(" ORDER BY %s",criteriaElement.orderBy));
			}
			else
			{
				// Without orderBy, rows come back in ascending primary key order. With no criteria
				// at all, no ORDER BY is added.
				if (this.primaryKey != null)
				{
					sql = sql.concat(String.format(" ORDER BY `%s` ASC",this.primaryKey));
				}
			}
		}

		System.out.println(sql);
		return this.invincibleSql(sql);
	}

	public int getCount(CriteriaElement criteriaElement) {
		String sql = String.format("SELECT COUNT(*) FROM `%s`",this.tableName);
		if (criteriaElement != null) {
			sql = sql.concat(String.format(" %s",criteriaElement.renderWhere()));
		}

		int count = 0;
		try
		{
			Cursor c = this.helper.query(sql);
			// Zero is returned both for an empty count and for any failure, including a missing
			// helper.
			if (c.moveToFirst() == false)
				return 0;
			count = c.getInt(0);
			c.close();
		} catch (Exception e)
		{
			System.out.println("query count fail");

		}
		return count;
	}

	public boolean insertByDataObject(DataObject dataObject) {
		if (this.tableName == null || this.helper == null) {
			System.out.println("table name is null");
			return false;
		}
		// Only the table columns listed in schemas are written, and any other variables are
		// ignored. Each value must be a String or a Number, because it is cast to String.
		HashMap<String, Object> variables = dataObject.getVariables();
		String sql = null;
		if (dataObject.getStatus() == Status.NEW) {
			String columns = new String();
			String values = new String();
			for (DataObject column : this.schemas) {
				String name = (String) column.getVariable("name");
				Object value = variables.get(name);

				if (value instanceof Number) {
					value = ((Number) value).toString();
				}
				String val = (String) value;

				/* 为空的问题 */
				if (val == null)
					val = "";

				/* 如果是主键则需要设定当前最大值，自动增长 */
				if (name.equals(this.primaryKey) && val.length() == 0) {

					// An empty or missing key value is written as NULL, so an INTEGER PRIMARY KEY
					// gets the next rowid. Example: with schema id, name and {name: O'Neil}, the
					// result is INSERT INTO `t` (`id`,`name`) VALUES (NULL,'O''Neil').
					columns = columns.concat(String.format(
							"`%s`,", name));
					values = values.concat(String.format(
							"NULL,"));
					continue;
				}

				System.out.println("te2t" + columns);

				// Null non-key values are stored as empty strings, not as NULL.
				columns = columns.concat(String.format(
						"`%s`,", name));
				values = values.concat(String.format(
						"'%s',", val.replace("'", "''")));

			}
			System.out.println("=====");
			if (columns.length() > 0)
				columns = columns.substring(0, columns.length() - 1);

			if (values.length() > 0)
				values = values.substring(0, values.length() - 1);

			sql = String.format(
					"INSERT INTO `%s` (%s) VALUES (%s)", this.tableName,
					columns, values);
			System.out.println("sql" + sql);

		} else {
			String condition = new String();
			String primaryCondition = null;
			for (DataObject column : this.schemas) {
				String name = (String) column.getVariable("name");
				Object value = variables.get(name);

				if (value instanceof Number) {
					value = ((Number) value).toString();
				}
				String val = (String) value;

				// Null values are left out of the SET list rather than set to NULL. Example: {id:
				// 5, name: a} gives UPDATE `t` SET `name` = 'a' WHERE `id` = '5';
				if (val == null)
					continue;

				if (name.equals(this.primaryKey)) {
					primaryCondition = String
							.format("`%s` = '%s'", name, val.replace("'", "''"));
					continue;
				}
				condition = condition.concat(String.format(
						"`%s` = '%s',", name, val.replace("'", "''")));

			}

			if (condition.length() > 0)
				condition = condition.substring(0, condition.length() - 1);
			sql = String.format("UPDATE `%s` SET %s WHERE %s;", this.tableName,
					condition, primaryCondition);

		}

		try {
			// The boolean from execute is ignored, so any call that does not throw counts as
			// success.
			this.helper.execute(sql);
			if(dataObject.getStatus() == Status.NEW)
			{
				// A new object receives the generated key under primaryKey.
				dataObject.setVariable(this.primaryKey, this.helper.insertedId());
			}

			return true;
		} catch (DatabaseHelperException e) {
			System.out.println("fail : " + sql);
			return false;
		}

	}

	public boolean updateByHashMap(HashMap<String, Object> values, CriteriaElement criteriaElement)
	{
		if (this.tableName == null || this.helper == null)
		{
			System.out.println("table name is null");
			return false;
		}

		String sql = String.format("UPDATE `%s` SET ", this.tableName);

		if(values.isEmpty())
		{
			System.out.println("condition is empty");
			return false;
		}
		
		// Numbers go in unquoted, and Strings are quoted with their single quotes doubled; values
		// of other types are skipped. Example: {age: 3, name: x} gives UPDATE `t` SET `age` =
		// 3,`name` = 'x', in HashMap iteration order.
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
		    String key = entry.getKey();
		    
		    if(entry.getValue() instanceof Number){
		    	sql = sql.concat(String.format("`%s` = %s,", key, entry.getValue()));
		    }
		    else if(entry.getValue() instanceof String){
		    	sql = sql.concat(String.format("`%s` = '%s',", key, (entry.getValue().toString().replace("'", "''"))));
		    }
		}
		
		sql = sql.length() != 0 ? sql.substring(0, sql.length() - 1) : sql;
		// A null criteria, or one that renders empty, updates every row.
		if (criteriaElement != null)
		{
			sql = sql.concat(" ").concat(criteriaElement.renderWhere());
		}

		try
		{
			return this.helper.execute(sql);
		} catch (DatabaseHelperException e)
		{
			System.out.println("fail : " + sql);
			return false;
		}

	}

	public boolean deleteByDataObject(DataObject dataObject)
	{
		if (this.tableName == null || this.helper == null) {
			System.out.println("table name is null");
			return false;
		}

		// This needs the primaryKey set by setTableName. The key's string form is quoted for the
		// WHERE clause.
		Object key = dataObject.getVariable(this.primaryKey);
		if (key == null) {
			System.out.println("primary key is null");
			return false;
		}
		String sql = String.format("DELETE FROM `%s` WHERE `%s` = '%s';", this.tableName,this.primaryKey,key.toString().replace("'", "''"));
		try {
			this.helper.execute(sql);

			return true;
		} catch (DatabaseHelperException e) {
			System.out.println("fail : " + sql);
			return false;
		}
	}

	public boolean deleteByCriteria(CriteriaElement criteriaElement)
	{
		if (this.tableName == null || this.helper == null) {
			System.out.println("table name is null");
			return false;
		}

		String sql = String.format("DELETE FROM `%s`", this.tableName);
		// A null criteria, or one that renders empty, deletes every row.
		if (criteriaElement != null) {
			sql = sql.concat(String.format(" %s", criteriaElement.renderWhere()));
		}

		try {
			return this.helper.execute(sql);
		} catch (DatabaseHelperException e) {
			System.out.println("fail : " + sql);
			return false;
		}
	}

	@Override
	public boolean renewable() {
		return false;
	}
}
