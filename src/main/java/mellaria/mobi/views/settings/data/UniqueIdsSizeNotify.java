/*
 * Observable set of unique ids. Every add or remove logs the contents and notifies observers with
 * the new size as a String, for example "2" after two different ids are added.
 */
package mellaria.mobi.views.settings.data;

import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

import mellaria.mobi.utils.Logs;

public class UniqueIdsSizeNotify extends Observable {

    private static final String TAG = "[UniqueIdsSizeNotify]";
    /**
     * Adding a duplicate or removing an absent id leaves the set unchanged but still notifies with
     * the same size. Changes made through getIds notify no one.
     */
    private Set<String> ids = new HashSet<String>();

    public void add(String id) {
        ids.add(id);
        debug();
        notifyCommonTask();
    }

    public void remove(String id) {
        ids.remove(id);
        debug();
        notifyCommonTask();
    }

    public boolean contains(String id) {
        return ids.contains(id);
    }

    public int size() {
        return ids.size();
    }

    public Set<String> getIds() {
        return ids;
    }

    private void notifyCommonTask() {
        setChanged();
        notifyObservers("" + ids.size());
    }

    private void debug() {
        String s = ids.size() + " : ";
        for (String id : ids) {
            s += id + " ";
        }
        Logs.debug(TAG, s);
    }

}
