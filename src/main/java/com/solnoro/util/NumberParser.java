package com.solnoro.util;

public class NumberParser {
	public static int parseInt(String str) {
		return b.a.a.b.a.a_2.a(str);
	}

	public static Float parseFloat(String str) {
		return b.a.a.b.a.a_2.b(str);
	}
}
