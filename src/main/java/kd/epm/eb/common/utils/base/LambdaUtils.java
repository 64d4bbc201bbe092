package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import kd.epm.eb.common.pojo.ParamPojo;
import kd.epm.eb.common.pojo.TargetPojo;
import kd.epm.eb.common.utils.base.interfaces.ListPredicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class LambdaUtils {

	/***
	 * 执行基础运行包装
	 *
	 * @param runnable 要执行的代码
	 * @see {@link LambdaUtils#runWithError(Runnable)}
	 */
	@Deprecated
	public static void run(Runnable runnable) {
		run(runnable, null, null);
	}

	/**
	 * 执行基础运行包装.如果{@code throwableConsumer}为{@code null},则抛出异常
	 *
	 * @param runnable          要执行的代码
	 * @param throwableConsumer 抛出异常所执行的代码
	 * @see {@link LambdaUtils#runWithError(Runnable)}
	 */
	@Deprecated
	public static void run(Runnable runnable, Consumer<Throwable> throwableConsumer) {
		run(runnable, throwableConsumer, null);
	}

	/**
	 * 执行基础运行包装.如果{@code throwableConsumer}为{@code null},则抛出异常
	 *
	 * @param runnable          要执行的代码
	 * @param throwableConsumer 抛出异常所执行的代码
	 * @param finallyConsumer   {@code finally}所执行的代码
	 * @see {@link LambdaUtils#runWithError(Runnable)}
	 */
	@Deprecated
	public static void run(Runnable runnable, Consumer<Throwable> throwableConsumer, Consumer<Throwable> finallyConsumer) {
		// finallyConsumer always runs. It receives the caught throwable, or null on success, even
		// when the throwable is rethrown.
		Throwable finallyThrowable = null;
		try {
			runnable.run();
		} catch (Throwable throwable) {
			finallyThrowable = throwable;
			if (throwableConsumer == null) {
				// Because the catch variable is effectively final and run() declares no checked
				// exceptions, this rethrow needs no throws clause.
				throw throwable;
			} else {
				throwableConsumer.accept(throwable);
			}
		} finally {
			if (finallyConsumer != null) {
				finallyConsumer.accept(finallyThrowable);
			}
		}
	}
	
	/**
	 * 直接返回supplier的执行结果,如果发生异常,则抛出异常
	 * 
	 */
	@Deprecated
	public static <T> T get(Supplier<T> supplier) {
		return get(supplier, null, null);
	}
	
	/**
	 * 执行基础运行包装.如果{@code throwableFunction}为{@code null},则抛出异常.
	 * @param supplier 要执行的代码
	 * @param throwableFunction 抛出异常后,根据异常返回值,可处理异常
	 * @see {@link LambdaUtils#get(Supplier)}
	 */
	@Deprecated
	public static <T> T get(Supplier<T> supplier, Function<Throwable, T> throwableFunction) {
		return get(supplier, throwableFunction, null);
	}
	
	/**
	 * 执行基础运行包装.如果{@code throwableFunction}为{@code null},则抛出异常.
	 * @param supplier 要执行的代码
	 * @param finallyBiConsumer {@code finally}所执行的代码
	 * @see LambdaUtils#get(Supplier)
	 */
	@Deprecated
	public static <T> T get(Supplier<T> supplier, BiConsumer<Throwable, T> finallyBiConsumer) {
		return get(supplier, null, finallyBiConsumer);
	}
	
	/**
	 * 执行基础运行包装.如果{@code throwableFunction}为{@code null},则抛出异常.
	 * @param supplier 要执行的代码
	 * @param throwableFunction 抛出异常后,根据异常返回值,可处理异常
	 * @param finallyBiConsumer {@code finally}所执行的代码
	 * @see {@link LambdaUtils#get(Supplier)}
	 */
	@Deprecated
	public static <T> T get(Supplier<T> supplier, Function<Throwable, T> throwableFunction, BiConsumer<Throwable, T> finallyBiConsumer) {
		// finallyBiConsumer gets the result and null on success, and null and the throwable on
		// failure. A value produced by throwableFunction is not passed to it.
		Throwable finallyThrowable = null;
		T t = null;
		try {
			t = supplier.get();
			return t;
		} catch (Throwable throwable) {
			finallyThrowable = throwable;
			if (throwableFunction == null) {
				throw throwable;
			} else {
				return throwableFunction.apply(throwable);
			}
		} finally {
			if (finallyBiConsumer != null) {
				finallyBiConsumer.accept(finallyThrowable, t);
			}
		}
	}
	
	public static <T> T doNothing() {
		return null;
	}
	
	public static <T> T doNothing(T t) {
		return t;
	}

	public static ParamPojo getParamPojo(Object ...objects) {
		return new ParamPojo(objects);
	}
	
	/**
	 * 无声异常. 执行基础运行包装. error 也会return true
	 * @param runnable 要执行的代码
	 * @return true = 有异常, false = 成功执行
	 */
	@Deprecated
	public static boolean runWithError(Runnable runnable) {
		// Every throwable is swallowed, Errors included; only the boolean reports it.
		try {
			runnable.run();
			return false;
		} catch (Throwable throwable) {
			return true;
		}
	}

	public static <T, R> R apply(T t, Function<T, R> function) {
		return function.apply(t);
	}

	public static <T> void accept(T t, Consumer<T> consumer) {
		consumer.accept(t);
	}

	/**
	 * 返回自己 Function 简写
	 * @param <T>
	 * @return
	 */
	public static <T> Function<T, T> selfFunction() {
		return t -> t;
	}

	/**
	 * This returns the first match. Null means an empty input, no predicate, no match, or a
	 * matched null element.
	 */
	public static <T> T getTarget(Collection<T> list, Predicate<T> predicate) {

		if (list == null || list.isEmpty() || predicate == null) {
			return null;
		}

		for (T t : list) {

			if (predicate.test(t)) {

				return t;

			}

		}

		return null;
	}
	
	public static <T> T getTarget(T[] arraysT, Predicate<T> predicate) {
			
		if (arraysT == null || arraysT.length == 0 || predicate == null) {
			return null;
		}
		
		for (T t : arraysT) {
			
			if (predicate.test(t)) {
				
				return t;
				
			}
			
		}
		
		return null;
	}

	public static <T> boolean containBoolean(Collection<T> list, Predicate<T> predicate) {

		if (list == null || list.isEmpty() || predicate == null) {
			return false;
		}

		for (T t : list) {

			if (predicate.test(t)) {

				return true;

			}

		}

		return false;
	}
	
	public static <T> boolean containBoolean(T[] arraysT, Predicate<T> predicate) {
			
		if (arraysT == null || arraysT.length == 0 || predicate == null) {
			return false;
		}
		
		for (T t : arraysT) {
			
			if (predicate.test(t)) {
				
				return true;
				
			}
			
		}
		
		return false;
	}

	public static <T> Integer getTargetIndexInteger(List<T> list, Predicate<T> predicate) {

		// Null means no match; otherwise it is the index of the first match.
		final TargetPojo<T> targetPojo = getTargetPojo(list, predicate);
		if (targetPojo == null) {
			return null;
		}

		return targetPojo.getIndexInteger();

	}

	public static <T> TargetPojo<T> getTargetPojo(List<T> list, Predicate<T> predicate) {

		if (list == null || list.isEmpty() || predicate == null) {
			return null;
		}

		final int listSizeInt = list.size();

		for (int i = 0; i < listSizeInt; i++) {

			final T t = list.get(i);

			if (predicate.test(t)) {

				return new TargetPojo<T>().setTarget(t).setIndexInteger(i);

			}

		}

		return null;

	}

	public static <T> List<TargetPojo<T>> getTargetPojoList(List<T> list) {

		// Empty input gives null, not an empty list.
		if (list == null || list.isEmpty()) {
			return null;
		}

		final List<TargetPojo<T>> targetPojoList = new ArrayList<>(list.size());

		final int listSizeInt = list.size();

		for (int i = 0; i < listSizeInt; i++) {

			targetPojoList.add(new TargetPojo<T>().setTarget(list.get(i)).setIndexInteger(i));

		}

		return targetPojoList;

	}

	/**
	 * 包括下标进行判断. 如果 list == null || list.isEmpty() || listPredicate == null, 则返回传入的 list
	 * @param list
	 * @param listPredicate
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> getTargetList(List<T> list, ListPredicate<T> listPredicate) {

		// The same list instance comes back here. Otherwise a new list is built, which is empty
		// when nothing matches.
		if (list == null || list.isEmpty() || listPredicate == null) {
			return list;
		}

		final List<T> targetList;

		targetList = new ArrayList<>(list.size());

		final int listSizeInt = list.size();

		for (int i = 0; i < listSizeInt; i++) {

			final T t = list.get(i);

			if (listPredicate.test(i, t)) {

				targetList.add(t);

			}

		}

		return targetList;
	}

	/**
	 * 包括下标进行判断. 如果 list == null || list.isEmpty() || listPredicate == null, 则返回 null
	 * @param list
	 * @param listPredicate
	 * @param <T>
	 * @return
	 */
	public static <T> List<Integer> getTargetIndexIntegerList(List<T> list, ListPredicate<T> listPredicate) {

		// Empty input gives null, while a search with no match gives an empty list.
		if (list == null || list.isEmpty() || listPredicate == null) {
			return null;
		}

		final List<Integer> targetList;

		targetList = new ArrayList<>(list.size());

		final int listSizeInt = list.size();

		for (int i = 0; i < listSizeInt; i++) {

			final T t = list.get(i);

			if (listPredicate.test(i, t)) {

				targetList.add(i);

			}

		}

		return targetList;
	}
	
	
	/**
	 * Optional 推荐使用
	 * @param t
	 * @param presentFunction 当 t 不为 null 的时候执行的函数
	 * @param notPresentFunction 当 t 为 null 的时候执行的函数
	 * @param <T>
	 * @param <R>
	 * @return
	 */
	public static <T, R> R ifPresent(T t, Function<T, R> presentFunction, Function<T, R> notPresentFunction) {
			
		// presentFunction must be non-null whenever t is non-null. notPresentFunction is always
		// called with null.
		if (t != null) {
			
			return presentFunction.apply(t);
			
		} else {

			if (notPresentFunction == null) {
				return null;
			}

			return notPresentFunction.apply(null);
			
		}
	}

	/**
	 * 当为 null 的时候，返回 null
	 * @param t
	 * @param presentFunction
	 * @param <T>
	 * @param <R>
	 * @return
	 */
	public static <T, R> R ifPresent(T t, Function<T, R> presentFunction) {
		return ifPresent(t, presentFunction, null);
	}

	/**
	 * 放置顺序返回用 Function
	 * @param size
	 * @param function
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> getList(Integer size, Function<Integer, T> function) {
			
		// A size below 1 gives null. Otherwise the function is called with 0 to size-1 in order;
		// size 3 yields [f(0), f(1), f(2)].
		if (size == null || size < 1) {
			return null;
		}
		
		final List<T> list = new ArrayList<>(size);
		
		for (int i = 0; i < size; i++) {
			
			list.add(function.apply(i));
			
		}
		
		return list;
	}

	/**
	 * 返回是否匹配和匹配不上的容器. 如果 collection 为 null 或者 empty，或者 predicate 为 null, 则返回结果左为empty,右为empty
	 * @param collection
	 * @param predicate
	 * @param <T>
	 * @return
	 */
	public static <T> Pair<List<T>, List<T>> getMatchedAndNotMatchedListPair(Collection<T> collection, Predicate<T> predicate) {

		if (collection == null || collection.isEmpty() || predicate == null) {

			// These empty lists are immutable, while the lists built below are mutable
			// LinkedLists.
			return Pair.of(Collections.emptyList(), Collections.emptyList());

		}

		final List<T> matchedList = new LinkedList<>();
		final List<T> notMatchedList = new LinkedList<>();

		for (T t : collection) {

			if (predicate.test(t)) {

				matchedList.add(t);

			} else {

				notMatchedList.add(t);

			}

		}

		return Pair.of(matchedList, notMatchedList);
	}

	public static <T, K, V> Collector<T, ?, LinkedHashMap<K, V>> toLinkedHashMap(Function<T, K> keySelector, Function<T, V> valueSelector) {

		// The LinkedHashMap keeps the order in which keys are first met, and a repeated key throws
		// IllegalStateException.
		return Collectors.toMap(
				keySelector,
				valueSelector,
				throwingMerger(),
				LinkedHashMap::new
		);

	}

	/**
	 * {@link Collectors#throwingMerger()}
	 * @param <T>
	 * @return
	 */
	public static <T> BinaryOperator<T> throwingMerger() {

		// The merger only sees the two values, so %s shows the value already stored, not the key.
		return (u,v) -> { throw new IllegalStateException(String.format("Duplicate key %s", u)); };

	}

	/**
	 * 多了index(i++)的输出
	 * @param collection
	 * @param <T>
	 */
	public static <T> void forEach(Collection<T> collection, BiConsumer<Integer, T> biConsumer) {

		if (CollectionUtils.isEmpty(collection)) {
			return;
		}
		
		// The index follows the collection's iteration order, starting at 0.
		int i = 0;
		
		for (T t : collection) {
			
			biConsumer.accept(i, t);

			i++;

		}
		
	}

	/**
	 * DistinctByKey 去重.
	 * @param distinctKeyExtractor
	 * @param <T>
	 * @return
	 */
	public static <T> Predicate<T> distinct(Function<? super T, Object> distinctKeyExtractor) {
			
		// State lives in the returned predicate, so one instance remembers keys across every
		// stream it is used on. ConcurrentHashMap allows parallel streams but throws on a null
		// key.
		final Map<Object, Boolean> seen = new ConcurrentHashMap<>(16);
		
		return t -> seen.putIfAbsent(distinctKeyExtractor.apply(t), Boolean.TRUE) == null;
		
	}

	/**
	 * LinkedHashMap 版本 Collectors.groupingBy 的简化
	 *
	 * @see Collectors#groupingBy
	 * @param <T>
	 * @param <K>
	 * @param classifier A(T) => K
	 * @return
	 */
	public static <T, K> Collector<T, ?, Map<K, List<T>>> groupingLinkedHashMapBy(Function<? super T, ? extends K> classifier) {
			
		return groupingLinkedHashMapBy(classifier, Collectors.toList());
		
	}

	/**
	 * LinkedHashMap 版本 Collectors.groupingBy 的简化
	 *
	 * @see Collectors#groupingBy
	 * @param <T>
	 * @param <K>
	 * @param <A>
	 * @param <D>
	 * @param classifier A(T) => K
	 * @param downstream
	 * @return
	 */
	public static <T, K, A, D> Collector<T, ?, Map<K, D>> groupingLinkedHashMapBy(Function<? super T, ? extends K> classifier, Collector<? super T, A, D> downstream) {

		// Groups appear in the order their keys are first met.
		return Collectors.groupingBy(classifier, LinkedHashMap::new, downstream);

	}
	
	/**
	 * 代替【list.get(index)】，list 为空、index 为 null 或越界时返回 null
	 * @param list
	 * @param index
	 * @param <T>
	 * @return
	 */
	public static <T> T getIndexTarget(List<T> list, Integer index) {
		if (CollectionUtils.isEmpty(list)
				|| index == null
				|| index < 0
				|| index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

}
