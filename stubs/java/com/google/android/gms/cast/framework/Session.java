// Stand-in for the Cast SDK's Session, the base of a connection to a receiver; callers use it only as a type.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
