// Stand-in for the Nebula H5 container's H5CoreNode: a node (page) of the container that plugins attach to.
package com.alipay.mobile.h5container.api;

public interface H5CoreNode {
}
