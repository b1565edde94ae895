/*
 * Static helpers for null-tolerant collection, map and string checks, bounded toString output,
 * order-preserving set splitting, merging and intersection, and an interrupt-tolerant sleep. Null
 * handling differs per method: some treat null as empty, some return null and some throw, as noted
 * at each.
 */
package com.dalralix.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectUtils {

	public static <T> boolean hasItems(Collection<T> collection) {
		return collection != null && !collection.isEmpty();
	}

	public static <T> boolean isNullOrEmpty(Collection<T> collection) {
		return collection == null || collection.isEmpty();
	}

    public static <K, V> boolean isNullOrEmpty(Map<K, V> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early, and the method returns normally.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static String toString(byte[] data, int maxStringSize) {
        if(data == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        int currentLength = 0;
        for(byte item: data) {
            String str = String.valueOf(item);
            // Each item costs its text plus one comma; if the next item would pass maxStringSize,
            // "..." is appended and the scan stops. Example: bytes 1, 20, 3 with limit 5 give
            // "1,20,...", since 3 would bring the length to 7. The trailing comma is kept.
            if(maxStringSize < currentLength + str.length() + 1) {
                builder.append("...");
                break;
            }
            currentLength += str.length() + 1;
            builder.append(str).append(",");
        }
        return builder.toString();
    }

	
	public static <T> String toString(Collection<T> collection, int maxStringSize) {
		if(collection == null) {
			return "null";
		}
		StringBuilder builder = new StringBuilder();
		int currentLength = 0;
		for(T item: collection) {
			String str = String.valueOf(item);
			// This uses the same length budget as the byte version, with String.valueOf so that
			// null items print as null.
			if(maxStringSize < currentLength + str.length() + 1) {
				builder.append("...");
				break;
			}
			currentLength += str.length() + 1;
			builder.append(str).append(",");
		}
		return builder.toString();
	}

	public static <T> int getCount(Collection<T> collection) {
		return collection == null ? 0 : collection.size();
	}
	
	public static <T> boolean isTheSameElements(Collection<T> set1, Collection<T> set2) {
		// Null is treated as an empty collection, so null matches null or an empty collection.
		if(set1 == null && set2 == null) {
			return true;
		}
		if(set1 == null && set2 != null) {
			if(set2.isEmpty()) {
				return true;
			} else {
				return false;
			}
		}
		if(set2 == null && set1 != null) {
			if(set1.isEmpty()) { 
				return true;
			} else {
				return false;
			}
		}
	    // The check is equal size plus containment of every set1 element; duplicate counts are not
	    // compared, so [a, a, b] and [a, b, b] count as the same.
	    if ( set1.size() != set2.size() ) {
	        return false;
	    }
	    
		for (Iterator<T> i1 = set1.iterator(); i1.hasNext(); ) {
	        if ( ! set2.contains(i1.next()) ) {
                return false;
            }
		}
		return true;
	}

    public static <T> List<Set<T>> split(Set<T> dataItems, int maxSplitSize) {
        if(dataItems == null) {
            return null;
        }
        if(dataItems.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        // Small inputs come back as a single copied chunk in a one-element immutable list.
        if(dataItems.size() <= maxSplitSize) {
            return Collections.singletonList(new LinkedHashSet<T>(dataItems));
        }
        Set<T> currentSet = new LinkedHashSet<T>();
        List<Set<T>> result = new ArrayList<Set<T>>();
        result.add(currentSet);
        for(T item: dataItems) {
            // A new chunk starts once the current one is full, keeping iteration order; 5 items
            // with maxSplitSize 2 give chunks of 2, 2 and 1.
            if(currentSet.size() >= maxSplitSize) {
                currentSet = new LinkedHashSet<T>();
                result.add(currentSet);
            }
            currentSet.add(item);
        }
        return result;
    }

    public static <K, V> boolean isTheSameMapElements(Map<K, V> map1, Map<K, V> map2) {
        if(map1 == null && map2 == null) {
            return true;
        }
        // Unlike isTheSameElements, null does not match an empty map here.
        if(map1 == null && map2 != null) {
            return false;
        }
        if(map1 != null && map2 == null) {
            return false;
        }
        if(map1.size() != map2.size()) {
            return false;
        }
        for(K key: map1.keySet()) {
            V value1 = map1.get(key);
            V value2 = map2.get(key);
            // get returns null both for a null value and for a missing key, so those two cases
            // compare equal.
            if(value2 == null && value1 == null) {
                continue;
            }
            if((value2 == null && value1 != null) || (value2 != null && value1 == null)) {
                return false;
            }
            if(!value1.equals(value2)) {
                return false;
            }
            
        }
        return true;
    }

    public static <T> Set<T> merge(Set<T> set1, Set<T> set2) {
        if (set1 == null && set2 == null) {
            throw new NullPointerException();
        }
        // LinkedHashSet keeps set1's order first, then adds the set2 elements not already present.
        Set<T> mergedSet = new LinkedHashSet<T>();
        if(set1 != null) {
            mergedSet.addAll(set1);
        }
        if(set2 != null) {
            mergedSet.addAll(set2);
        }
        return mergedSet;
    }

    public static <T> Set<T> intersection(Set<T> set1, Set<T> set2) {
        if (set1 == null && set2 == null) {
            throw new NullPointerException();
        }
        // A null side applies no filter, so the other set is returned as a copy.
        if (set1 != null && set2 == null) {
            return new LinkedHashSet<T>(set1);
        }
        if (set1 == null && set2 != null) {
            return new LinkedHashSet<T>(set2);
        }
        
        Set<T> intersection = new LinkedHashSet<T>();
        intersection.addAll(set1);
        intersection.retainAll(set2);
        return intersection;
    }

    public static <T> Set<T> toHashSet(List<T> list) {
        if(list == null) {
            return null;
        }
        return new HashSet<T>(list);
    }

    /**
     * Return interned string or null if passed argument is null
     * @param str string to intern
     * @return interned string
     */
    public static String intern(String str) {
        return str == null ? null : str.intern();
    }

}
