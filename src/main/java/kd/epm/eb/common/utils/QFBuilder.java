/*
 * Collects QFilter conditions in an insertion-ordered list that callers fill by chained calls and
 * then read back as a view, an array, a list or one ANDed filter. Other methods overwrite,
 * intersect or drop stored entries matched by property, or attach an OR to the last entry. The or
 * methods need a non-empty list, because get(size - 1) on an empty one throws
 * IndexOutOfBoundsException.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkDeprecated;

import org.jetbrains.annotations.NotNull;

/**
 * @apiNote QFilter构造器
 */
public class QFBuilder {

	private final List<QFilter> filters = new ArrayList<>(32);

	public List<QFilter> getFilters() {
		// This is a live read-only view: later adds and removes show through it, and writes
		// through it throw UnsupportedOperationException.
		return Collections.unmodifiableList(filters);
	}

	public QFBuilder() {
	}

	public QFBuilder(@NotNull String field, @NotNull String qc, Object val) {
		this.filters.add(new QFilter(field, qc, val));
	}

	public QFBuilder(QFilter filter) {
		if (filter != null) {
			this.filters.add(filter);
		}
	}
	
	@SdkDeprecated
	public QFBuilder add(QFilter filter) {
		if (filter != null) {
			this.filters.add(filter);
		}
		return this;
	}

	public QFBuilder add(QFilter... filters) {

		if (filters == null) {
			return this;
		}

		for (QFilter qFilter : filters) {

			if (qFilter == null) {
				continue;
			}

			this.filters.add(qFilter);
		}

		return this;
	}
	
	/**
	 * Intersects an IN condition into the first stored filter that has the same property and
	 * operator, no nests of its own, and collection values on both sides. For example, a stored in
	 * [1,2,3] plus a new in [2,3,4] leaves one filter in [2,3]. Without such a match the filter is
	 * appended.
	 */
	public void retainOrAdd(QFilter filter) {
		if (filter == null) {
			return;
		}
		
		List<QFilter.QFilterNest> nests = filter.getNests(false);
		boolean hasOrNest = nests.stream().anyMatch(e -> "OR".equals(e.getOp()));
		if(nests.isEmpty()) {
			boolean replace = false;
			for (QFilter f : filters) {
				if (StringUtils.equals(f.getProperty(), filter.getProperty()) 
						&& StringUtils.equals(f.getCP(), filter.getCP())
						&& f.getNests(true).isEmpty()
						&& f.getValue() instanceof Collection
						&& filter.getValue() instanceof Collection) {
					
					Collection<Object> currentValues = (Collection<Object>)f.getValue();
					Collection<Object> newValues = (Collection<Object>)filter.getValue();
					Collection<Object> currentSet;
					Collection<Object> newSet;
					// A Set is cut in place; other collections go through LinkedHashSet copies,
					// which drop duplicates but keep order, and are then written back below.
					boolean isSet = currentValues instanceof Set;
					if (isSet) {
						currentSet = currentValues;
						newSet = newValues;
					} else {
						currentSet = new LinkedHashSet<>(currentValues);
						newSet = new LinkedHashSet<>(newValues);
					}
					
					if (StringUtils.equalsIgnoreCase("in", f.getCP())) {
						currentSet.retainAll(newSet);
					} else {
						// A matching entry whose operator is not "in" is passed over, so such
						// filters end up appended.
						continue;
					}
					
					if (!isSet) {
						// Refills the stored filter's value collection in place, so that
						// collection must support clear and addAll.
						currentValues.clear();
						currentValues.addAll(currentSet);
					}
					
					replace = true;
					break;
				}
			}
			
			if (!replace) {
				add(filter);
			}
		}else{
			// A filter with any OR nest is appended whole; only filters whose nests are all
			// AND-joined are split and retained part by part.
			if(hasOrNest){
				add(filter);
			}else{
				retainOrAdd(filter.__copy(false));
				for (QFilter.QFilterNest nest : nests) {
					QFilter childFilter = nest.getFilter();
					retainOrAdd(childFilter);
				}
			}
		}
	}

	public QFBuilder add(List<QFilter> filters){
		if (filters != null && !filters.isEmpty()) {
			this.filters.addAll(filters);
		}
		return this;
	}

	@SdkDeprecated
	public QFBuilder add(String field, String qc, Object value){
		this.filters.add(new QFilter(field, qc, value));
		return this;
	}

	
	/**
	 * Every stored filter with an equal property gets the new operator and value written into it,
	 * not only the first. The new filter is appended only when none matched.
	 */
	public QFBuilder replaceAndAdd(QFilter filter) {
		if (filter == null) {
			return this;
		}
		
		boolean replace = false;
		for (QFilter f : filters) {
			if (StringUtils.equals(f.getProperty(), filter.getProperty())) {
				f.__setCP(filter.getCP());
				f.__setValue(filter.getValue());
				replace = true;
			}
		}
		if (!replace) {
			add(filter);
		}
		return this;
	}
	
	@SdkDeprecated
	public QFilter[] toArrays() {
		return this.filters.toArray(new QFilter[0]);
	}
	
	@SdkDeprecated
	public void clear() {
		this.filters.clear();
	}

	public QFBuilder or(@NotNull String field, @NotNull String qc, Object val) {
		// With entries [a, b], this yields a AND (b OR new) once toFilter combines them.
		this.filters.get(this.filters.size() - 1).or(new QFilter(field, qc, val));
		return this;
	}

	public QFBuilder or(QFilter qFilter) {
		this.filters.get(this.filters.size() - 1).or(qFilter);
		return this;
	}

	public QFBuilder and(@NotNull String field, @NotNull String qc, Object val) {
		if (this.filters.isEmpty()){
			this.add(field, qc, val);
		}else{
			this.filters.add(new QFilter(field, qc, val));
		}
		return this;
	}

	public QFBuilder remove(String field) {
		if (this.filters.isEmpty() || field == null) {
			return this;
		}
		// Matches are gathered first because removing inside the for-each loop would throw
		// ConcurrentModificationException; property names are compared ignoring case.
		List<QFilter> removes = new ArrayList<>();
		for (QFilter f : filters) {
			if (field.equalsIgnoreCase(f.getProperty())) {
				removes.add(f);
			}
		}
		if (!removes.isEmpty()) {
			this.filters.removeAll(removes);
		}

		return this;
	}

	
	@SdkDeprecated
	public QFilter[] toArray() {
		return this.filters.toArray(new QFilter[0]);
	}

	public List<QFilter> toList() {
		return Arrays.asList(this.toArray());
	}

	/**
	 * Returns null when the builder is empty. Otherwise [a, b, c] becomes a copy of a with b and c
	 * ANDed onto it, so later entries are joined onto the copy rather than onto the stored first
	 * entry.
	 */
	public QFilter toFilter() {

		QFilter filter = null;

		for (QFilter f : this.filters) {
			if (filter == null) {
				filter = f.copy();
			} else {
				filter.and(f);
			}
		}

		return filter;
	}

	public QFBuilder copy() {
		QFBuilder builder = new QFBuilder();

		for (QFilter f : this.filters) {
			builder.add(f.copy());
		}
		return builder;
	}

	public static QFBuilder newQFilter(){
		return new QFBuilder();
	}

	@Override
	public String toString() {
		QFilter filter = this.toFilter();
		if (filter != null) {
			return filter.toString();
		} else {
			return super.toString();
		}
	}
}
