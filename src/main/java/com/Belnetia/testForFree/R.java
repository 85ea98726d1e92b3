package com.Belnetia.testForFree;

public final class R {
	private R() {}
}
