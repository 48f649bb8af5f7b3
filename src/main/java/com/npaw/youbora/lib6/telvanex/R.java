package com.npaw.youbora.lib6.telvanex;

// storing the resources given in android xml
public final class R {
    private R() {}
    
    public static final class string {
        private string() {}

        public static final int app_name	= 0x7f0e0025;	
    }
    
}
