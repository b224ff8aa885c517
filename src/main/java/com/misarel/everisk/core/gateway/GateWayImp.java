package com.misarel.everisk.core.gateway;

import com.misarel.everisk.core.loader.Plugin;

public interface GateWayImp {
    boolean updatePlugin(Plugin plugin);
}
