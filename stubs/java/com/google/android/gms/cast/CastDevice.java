// Stand-in for the Cast SDK's CastDevice, the receiver a session plays on; callers use it only as a type.
package com.google.android.gms.cast;

public class CastDevice {
}
