// Stand-in for com.vivo.push.info.b, the base class of the vivo push SDK's info holders (SDK not served by any
// registry). The project's com.vivo.push.info.a extends it and uses none of its members.
package com.vivo.push.info;

public class b {
}
