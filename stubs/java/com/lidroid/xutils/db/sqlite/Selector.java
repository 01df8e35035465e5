package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for xUtils 2's Selector: the query DbUtils.findAll runs on an entity's table; the
 * compared value goes as a parameter.
 */
public class Selector {
	private final Class<?> type;
	private String where = "";
	private String order = "";
	private String[] args = new String[0];

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(String column, String op, Object value) {
		where = " WHERE " + column + " " + ("==".equals(op) ? "=" : op) + " ?";
		args = new String[] { String.valueOf(value) };
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		order = " ORDER BY " + column + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return type;
	}

	public String[] getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return "SELECT * FROM " + type.getSimpleName() + where + order;
	}
}
