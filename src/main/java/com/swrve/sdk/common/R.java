package com.swrve.sdk.common;

public final class R {
	
    public static final class style {
    	public static int SwrveDialogTheme=0x7f020000;
    }
    
    public static final class attr {
    }    
}
