/*
 * Keeps listeners in ascending priority order, each keyed by a string id, and every read or change
 * is done under a lock on the backing list. Adding with an id that is already present drops the
 * old entry first, so each id appears at most once. Readers and the Iterable view get a copy of
 * the list, so listeners may add or remove entries while others iterate over that copy.
 */
package org.nordador.orqa.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class PriorityListenerList<T> implements Iterable<T> {
 
    private final List<ListenerEntry<T>> listeners = new ArrayList<>();

    public List<T> getListeners(){
        
        final List<T> result = new ArrayList<>();

        // The copy is returned, so callers iterating it do not hold the lock and see no later
        // changes.
        synchronized(listeners){//<-- To allow addition/ removal during processing
            for(ListenerEntry<T> entry: listeners){
                result.add(entry.getListener());
            }
            
            return result;
        }
    }
    
    @Override
    public Iterator<T> iterator() {
        return getListeners().iterator();
    }
    
    public void addListener(final T listener, final String id, final int priority){

        synchronized(listeners){ //<-- To allow addition/ removal during processing
            
            for(final Iterator<ListenerEntry<T>> iterator = listeners.iterator(); iterator.hasNext();){
                
                final ListenerEntry<T> entry = iterator.next();

                // Ids are compared with Objects.equals, so a null id replaces an earlier entry
                // with a null id.
                if(Objects.equals(entry.getId(), id)){
                    iterator.remove();
                }
            }
            
            listeners.add(new ListenerEntry<>(id, listener, priority));

            // Collections.sort is stable, so a new entry lands after existing entries of equal
            // priority; a lower number comes first.
            Collections.sort(listeners, new Comparator<ListenerEntry<T>>(){
                @Override
                public int compare(final ListenerEntry<T> o1, final ListenerEntry<T> o2) {
                    return o1.getPriority().compareTo(o2.getPriority());
                }
            });
        }
    }
    
    /**
     * An id that is not present leaves the list unchanged.
     */
    public void removeListener(final String id){
        
        synchronized(listeners){//<-- To allow addition/ removal during processing
            
            for(final Iterator<ListenerEntry<T>> iterator = listeners.iterator(); iterator.hasNext();){

                final ListenerEntry<T> entry = iterator.next();

                if(Objects.equals(entry.getId(), id)){
                    iterator.remove();
                }
            }
        }
    }

    private static class ListenerEntry<T> {

        private final String id;
        private final T listener;
        private final int priority;

        public ListenerEntry(final String id, final T listener, final int priority) {
            this.id = id;
            this.listener = listener;
            this.priority = priority;
        }

        /**
         * Boxed so that compareTo can be used in the sort comparator.
         */
        public Integer getPriority() {
            return priority;
        }

        public String getId() {
            return id;
        }

        public T getListener() {
            return listener;
        }
    }
}
