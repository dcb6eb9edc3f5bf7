package com.quaralia.job.common.enums;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks Expression.checkCondition across its operators. 等于 and 不等于 compare text exactly, and 包含
 * finds "2" in "1,2,3" but not "4". The four ordering operators compare both sides as integers, so
 * "10" ranks above "9". Under 等于, a null left side, a null right side or a null operator throws
 * RuntimeException. Under an ordering operator, a non-integer side throws, with a message naming
 * the offending side.
 */
class ExpressionTest {

	@Test
	void equalityAndInCompareText() {
		// Each operator is checked on a true and a false pair, so a constant result would fail the
		// test.
		assertTrue(Expression.checkCondition("a", "a", Expression.等于));
		assertFalse(Expression.checkCondition("a", "b", Expression.等于));
		assertTrue(Expression.checkCondition("a", "b", Expression.不等于));
		assertFalse(Expression.checkCondition("a", "a", Expression.不等于));
		assertTrue(Expression.checkCondition("2", "1,2,3", Expression.包含));
		assertFalse(Expression.checkCondition("4", "1,2,3", Expression.包含));
	}

	@Test
	void numericOperatorsCompareAsIntegers() {
		// "10" is below "9" as text, above it as a number
		assertTrue(Expression.checkCondition("10", "9", Expression.大于));
		// Equal values at 9 and 9 separate strict from inclusive operators: 大于 and 小于 fail there,
		// while 大于等于 and 小于等于 pass.
		assertFalse(Expression.checkCondition("9", "9", Expression.大于));
		assertTrue(Expression.checkCondition("9", "9", Expression.大于等于));
		assertFalse(Expression.checkCondition("8", "9", Expression.大于等于));
		assertTrue(Expression.checkCondition("9", "10", Expression.小于));
		assertFalse(Expression.checkCondition("9", "9", Expression.小于));
		assertTrue(Expression.checkCondition("9", "9", Expression.小于等于));
		assertFalse(Expression.checkCondition("10", "9", Expression.小于等于));
	}

	@Test
	void missingOrNonNumericOperandsThrow() {
		assertThrows(RuntimeException.class, () -> Expression.checkCondition(null, "1", Expression.等于));
		assertThrows(RuntimeException.class, () -> Expression.checkCondition("1", null, Expression.等于));
		assertThrows(RuntimeException.class, () -> Expression.checkCondition("1", "1", null));
		// 3.5 is a number but not an integer, yet it must still throw, and the message must cite
		// the left value.
		RuntimeException left = assertThrows(RuntimeException.class,
				() -> Expression.checkCondition("3.5", "1", Expression.大于));
		assertTrue(left.getMessage().contains("左值：3.5"));
		RuntimeException right = assertThrows(RuntimeException.class,
				() -> Expression.checkCondition("1", "x", Expression.小于));
		assertTrue(right.getMessage().contains("右值：x"));
	}
}
