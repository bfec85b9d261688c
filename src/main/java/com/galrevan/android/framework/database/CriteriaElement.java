/*
 * Common base for single, compound and grouped query conditions. It holds the paging and ordering
 * fields alongside the three render methods.
 */
package com.galrevan.android.framework.database;

/**
 * 数据库查询设定基本类
 *
 *{@link CriteriaCompo} 可使用 { @link Criteria }
 *{@link CriteriaGroup} 可使用 { @link CriteriaCompo }
 *
 * &nbsp;&nbsp;&nbsp;&nbsp;|&nbsp;&nbsp;&nbsp;&nbsp;则只能查询同级别的查询条件
 *
 */
public abstract class CriteriaElement {

	/**
	 * 分页查询, 最大查询数
	 */
	public int limit				= 0;
	/**
	 * 分页查询,查询开始位置
	 */
	public int start				= 0;
	
	/**
	 * 排序字段
	 */
	public String orderBy 		= null;
	/**
	 * 分组查询字段
	 */
	public String groupBy 		= null;

	abstract public String render();
	
	abstract public String renderLdap();
	
	/**
	 * Every implementation here returns an empty string when there is no condition to apply.
	 */
	abstract public String renderWhere();
	
}
