/*
 * Holds a fixed list of seven categories, built once in the constructor. Each category is a
 * two-item list with the key at index 0 and the display title at index 1.
 */
package com.lorvidor.cleaneveryday.ad;

import java.util.ArrayList;
import java.util.List;

public class CategoryList
{
    private List<List<String>> categories;


    public CategoryList() {
        loadCategories();
    }

    private void loadCategories() {
        String[] titles = {"娱乐", "时尚", "汽车", "财经", "游戏", "笑话", "健康"};
        String[] keys = {"yule", "shishang", "qiche", "caijing", "youxi", "xiaohua", "jiankang"};
        categories = new ArrayList<>();
        // The bound of 7 matches the length of both arrays, so keys[i] and titles[i] stay paired.
        for (int i = 0; i < 7; i++) {
            List<String> item = new ArrayList<>();
            item.add(keys[i]);
            item.add(titles[i]);
            categories.add(item);
        }
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes are seen by later calls.
     * The null guard yields an empty list instead of null.
     */
    public List<List<String>> getCategories() {
        if (categories == null){
            categories = new ArrayList<>();
        }
        return categories;
    }
}
