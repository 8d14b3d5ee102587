/*
 * Looks up which of three real time interface types serves a given car type. The constructor fills
 * three default mappings, and setInterface or setAllInterfaces can overwrite or extend them from
 * enum values or their names.
 */
package com.galbevio.ykt.model;

import android.support.annotation.Nullable;

import com.galbevio.ykt.entity.RealTimeBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Maps car types to the real time interface used for them
 */
public class BusRealTimeProvider {

    public enum RealTimeInterfaceType {
        SHB,
        XXG,
        ICT
    }

    /**
     * Keyed by the exact car type string, so a later setInterface call with one of the
     * constructor's keys replaces that default.
     */
    private Map<String, RealTimeInterfaceType> interfaceData = new HashMap<>();
    protected Map<Long, List<RealTimeBus>> realTimeCarInfos = new LinkedHashMap<>();
    private static BusRealTimeProvider instance;

    public BusRealTimeProvider() {
        setInterface("公交浦西", RealTimeInterfaceType.SHB);
        setInterface("公交浦东", RealTimeInterfaceType.XXG);
        setInterface("公交", RealTimeInterfaceType.ICT);
    }

    public static synchronized
    BusRealTimeProvider getInstance() {
        if (instance == null) {
            instance = new BusRealTimeProvider();
        }
        return instance;
    }

    /**
     * valueOf matches the constant name exactly and is case-sensitive. A name that matches none,
     * for example a lowercase constant name, is logged and ignored, and any existing mapping for
     * the car type is kept.
     */
    public void setInterface(String carType, String interfaceType) {
        RealTimeInterfaceType interfaceEnum = null;
        try {
            interfaceEnum = RealTimeInterfaceType.valueOf(interfaceType);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Timber.e("interfaceType-" + interfaceType + " can not found");
            return;
        }
        setInterface(carType, interfaceEnum);
    }

    public void setInterface(String carType, final RealTimeInterfaceType interfaceType) {
        interfaceData.put(carType, interfaceType);
    }

    @Nullable
    public RealTimeInterfaceType getInterfaceByCarType(String carType) {
        return interfaceData.get(carType);
    }

    /**
     * Each entry goes through the string overload, so a bad interface name skips only that entry.
     * A null map does nothing, and mappings not named in the map are kept.
     */
    public void setAllInterfaces(HashMap<String, String> active_apis) {
        if (active_apis != null) {
            Iterator<String> iterator = active_apis.keySet().iterator();
            while (iterator.hasNext()) {
                String interfaceName = iterator.next();
                setInterface(interfaceName, active_apis.get(interfaceName));
            }
        }
    }

}
