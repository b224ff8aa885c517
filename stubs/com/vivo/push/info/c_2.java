// Stand-in for com.vivo.push.info.c_2, the vivo push SDK's pass-through message (SDK not served by
// any registry). The app's receiver takes it and reads nothing from it, so it carries nothing.
package com.vivo.push.info;

public class c_2 {
}
