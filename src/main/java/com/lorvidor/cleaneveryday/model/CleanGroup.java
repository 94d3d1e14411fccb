/*
 * Holds clean items of one kind and totals their sizes.
 */
package com.lorvidor.cleaneveryday.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 一组可清理项，type 1 是后台进程，2 是缓存文件；items 以列表位置为 key。
 */
public class CleanGroup {
    public static final int TYPE_PROCESS = 1;
    public static final int TYPE_CACHE = 2;

    private int type;
    /**
     * Keyed by list position; putting a second item at the same position replaces the first.
     */
    private Map<Integer, CleanItem> items = new HashMap<>();

    public CleanGroup(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Map<Integer, CleanItem> getItems() {
        return items;
    }

    /**
     * Sum of the item sizes: items of 100 and 250 bytes give 350, and an empty group gives 0.
     */
    public long getSize() {
        long size = 0;
        for (CleanItem item : items.values()) {
            size += item.size;
        }
        return size;
    }
}
