package org.nordatia.db.sql.query;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Represents all the clauses of an SQL SELECT query. Can be used to generate
 * queries term by term adding all the necessary clauses.
 * </p>
 * 
 */
public class SelectQuery {

	private static final Logger log = LoggerFactory.getLogger(SelectQuery.class);
	private SelectClause select;
	private FromClause from;
	private LeftJoinClause join;
	private WhereClause where;
	private boolean emptyQuery=false;

	public SelectQuery() {
		select = new SelectClause();
		from = new FromClause();
		join = new LeftJoinClause();
		where = new WhereClause();
	}
	/**
	 * An empty query makes getQuery return "" whatever clauses were added.
	 */
	public SelectQuery(boolean emptyQuery){
		this();
		this.emptyQuery = emptyQuery;
	}

	/**
	 * Adds an attribute to the SELECT clause in this query.
	 * 
	 * @param table
	 *            the name of the table.
	 * @param alias
	 *            the alias of the table.
	 * @param attribute
	 *            the name of the attribute.
	 */
	public void addSelectAttribute(String table, String alias, String attribute) {
		// Uses "" as the variable when none is given.
		addSelectAttribute("", table, alias, attribute);
	}
	
	public void addSelectAttribute(String variable, String table, String alias, String attribute) {
		select.add(variable, table, alias, attribute);
	}
	
	public void addSelectAttribute(SelectCondition selectCondition) {
		this.addSelectAttribute(selectCondition.getVariable(), selectCondition.getTable(), selectCondition.getAlias(), selectCondition.getAttribute());
	}
	
	public void addSelectAttribute(SelectVariable selectVariable) {
		// The variable and table are left null, since only alias and attribute matter for
		// rendering.
		this.addSelectAttribute(new SelectCondition(null, null, selectVariable.getAlias(), selectVariable.getAttribute()));
	}

	/**
	 * Adds a table to the FROM clause of the query.
	 * 
	 * @param table
	 *            the name of the table.
	 * @param alias
	 *            the alias of the table.
	 */
	public void addFromTable(String table, String alias) {
		from.add(table, alias);
	}
	
	public void addFromTable(FromTable from) {
		this.addFromTable(from.getTable(), from.getAlias());
	}

	/**
	 * Adds an SQL conjunction to the WHERE clause of the query. If the new
	 * condition is an AndCondition itself, it will be split up into its
	 * sub-conditions and each of them will be added individually to keep the
	 * generated clause as small as possible.
	 * 
	 * @param condition
	 *            the condition to add.
	 */
	public void addWhereAndCondition(ICondition condition) {
		// Null is ignored here. Nested AndConditions are flattened inside WhereClause.
		if (condition != null) {
			where.addAndCondition(condition);
		}
	}

	/**
	 * Adds an SQL disjunction to the WHERE clause of the query.
	 * 
	 * @param condition
	 *            the condition to add.
	 */
	public void addWhereOrCondition(ICondition condition) {
		if (condition != null) {
			where.addOrCondition(condition);
		}
	}

	/**
	 * Adds the conditions to the join line, which follows the FROM clause.
	 */
	public void addLeftJoinCondition(List<JoinCondition> conditions) {
		this.join.addJoinConditions(conditions);
	}

	/**
	 * Assembles and returns the actual query string with all top level clauses
	 * separated by newlines.
	 * 
	 * @return the query string.
	 */
	public String getQuery() {
		if (!emptyQuery) {
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(select.getSelect()).append("\n");
			queryBuilder.append(from.getFrom()).append("\n");
			// The join line comes after FROM and may be empty. The WHERE part may be empty too,
			// leaving a bare ";".
			queryBuilder.append(join.getJoin()).append("\n");
			queryBuilder.append(where.getWhere());
			queryBuilder.append(";");
			return queryBuilder.toString();
		} else {
			return "";
		}
	}
	public boolean isEmptyQuery() {
		return emptyQuery;
	}
}
