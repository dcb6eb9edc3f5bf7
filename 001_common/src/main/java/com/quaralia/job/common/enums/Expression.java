/*
 * Defines comparison operators keyed by a numeric type. match looks an operator up by that type,
 * and checkCondition tests two string operands against an operator.
 */
package com.quaralia.job.common.enums;

public enum Expression {

	等于(1, "="), 不等于(2, "!="), 大于(3, ">"), 大于等于(4, ">="), 小于(5, "<"), 小于等于(6, "<="), 包含(7, "in"),;

	private final int type;
	private final String expStr;

	Expression(final int type, final String expStr) {
		this.type = type;
		this.expStr = expStr;
	}

	public int getType() {
		return type;
	}

	public String getExpStr() {
		return expStr;
	}

	public static Expression match(final int type) {
		for (Expression item : values()) {
			if (type == item.getType()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Equality and "in" compare the raw strings, while the four ordering operators first parse
	 * both sides as int. Example: ("5","12",大于) gives false, and ("ab","abc",包含) gives true
	 * because the right side contains the left. A null operand or operator throws
	 * RuntimeException, as does non-numeric input to an ordering test or any other operator.
	 */
	public static boolean checkCondition(String left, String right, Expression exp) {
		if (left == null) {
			throw new RuntimeException("比较运算左值为空");
		}
		if (right == null) {
			throw new RuntimeException("比较运算右值为空");
		}
		if (exp == null) {
			throw new RuntimeException("比较运算符为空");
		}
		if (等于.equals(exp)) {
			return left.equals(right);
		} else if (不等于.equals(exp)) {
			return !left.equals(right);
		} else if (包含.equals(exp)) {
			return right.contains(left);
		} else if (checkNumberExp(exp)) {
			int leftNum = 0;
			int rightNum = 0;
			try {
				leftNum = Integer.parseInt(left);
			} catch (Exception e) {
				throw new RuntimeException("非法的比较运算左值：" + left);
			}
			try {
				rightNum = Integer.parseInt(right);
			} catch (Exception e) {
				throw new RuntimeException("非法的比较运算右值：" + right);
			}

			if (大于.equals(exp)) {
				return leftNum > rightNum;
			} else if (大于等于.equals(exp)) {
				return leftNum >= rightNum;
			} else if (小于.equals(exp)) {
				return leftNum < rightNum;
			} else if (小于等于.equals(exp)) {
				return leftNum <= rightNum;
			}
		}

		throw new RuntimeException("非法的比较运算符：" + exp);
	}

	/**
	 * Relies on the ordering operators having the consecutive types 3 to 6. Renumbering them would
	 * change which operators are parsed as numbers.
	 */
	private static boolean checkNumberExp(final Expression exp) {
		return exp.getType() >= Expression.大于.getType() && exp.getType() <= Expression.小于等于.getType();
	}

}
