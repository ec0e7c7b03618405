/*
 * Keeps one shared, lazily created instance holding a set of category strings and a single "most
 * skateable" string. Callers add or remove categories and read them back, either as the set or
 * joined into one string.
 */
package com.brinodex.filter;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class CategoryFilters {
	
	private static CategoryFilters instance = null;
	
	/**
	 * LinkedHashSet keeps insertion order and drops duplicates, so each category appears once, in
	 * the order it was first added.
	 */
	private Set<String> filters = new LinkedHashSet<String>();
	private String mostSkateable = "";
	
	private CategoryFilters() {
	}
	
	public static CategoryFilters getInstance() {
		if(instance == null) {
			instance = new CategoryFilters();
			return instance;
		} else {
		    return instance;
		}
	}
	
	public void add(String category) {
		filters.add(category);
	}
	
	public Set<String> getAll() {
		// Returns the live set rather than a copy, so changes made through it alter the shared
		// filters.
		return filters;
	}
	
	public void clear() {
		filters.clear();
		// Clearing also resets the "most skateable" value, so both kinds of filter state start
		// empty again.
		mostSkateable = "";
	}
	
	public void remove(String category) {
		filters.remove(category);
	}
	
	public void setMostSkateable(String mostSkateable) {
		this.mostSkateable = mostSkateable;
	}
	
	public String getMostSkateable() {
		return mostSkateable;
	}
	
	@Override
	public String toString() {
		String filterString = "";
		if(filters != null && filters.size() > 0) {
			// For example, categories "a" then "b" give "a;b", while an empty set gives "".
			filterString = TextUtils.join(";", filters);
		}
		return filterString;
	}
}
