package com.meldato.third.ifly;

public final class  R {
	private R() {}
	
	public static final class string {
		private string() {}
		
		public static final int iflyAppid = 0x7f100105;
	}
}
