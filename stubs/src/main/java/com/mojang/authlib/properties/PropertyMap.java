// Stand-in for authlib, written for this project.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Properties by name; one name may hold several. */
public class PropertyMap {

    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    /** The properties of that name (empty when none). */
    public Collection<Property> get(String name) {
        List<Property> list = properties.get(name);
        // Returns a copy here; authlib's map gives a live view.
        return list == null ? new ArrayList<Property>() : new ArrayList<>(list);
    }

    public void put(String name, Property property) {
        properties.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }
}
