/*
 * Keeps a base pipe's items grouped by executable in resultMap and answers searches over them.
 * putItemInMap and removeItemInMap add and drop items and their buckets. search returns a copy of
 * every item whose searchable name matches the typed body, and getByValue returns the first item
 * of one bucket. refresh empties the map and asks load to fill it again.
 */
package com.ss.aris.open.pipes.search;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;
import java.util.TreeSet;

/**
 * A base pipe with many items (apps, contacts, widgets), kept by executable and found by name.
 */
public abstract class SearchablePipe extends BasePipe {

    /**
     * Keyed by each item's executable. Each bucket is a TreeSet, so items follow Pipe's own
     * ordering, and an item that compares equal to one already there is not added. removeItemInMap
     * drops a bucket once it is empty.
     */
    protected Map<String, TreeSet<Pipe>> resultMap = new HashMap<>();

    public SearchablePipe(int id) {
        super(id);
    }

    protected void putItemInMap(Pipe pipe) {
        // The item is tied to this base pipe before it is stored, so code holding the item can
        // reach this pipe through getBasePipe, as BaseAliasLauncher.notifyByName does.
        pipe.setBasePipe(this);
        TreeSet<Pipe> pipes = resultMap.get(pipe.getExecutable());
        if (pipes == null) {
            pipes = new TreeSet<>();
            resultMap.put(pipe.getExecutable(), pipes);
        }
        pipes.add(pipe);
    }

    /**
     * @return every pipe this base pipe has loaded
     */
    public Set<Pipe> getAll() {
        // Merging into a HashSet loses the buckets' order, so callers get no particular ordering.
        Set<Pipe> all = new HashSet<>();
        for (TreeSet<Pipe> pipes : resultMap.values()) {
            all.addAll(pipes);
        }
        return all;
    }

    protected void removeItemInMap(Pipe pipe) {
        TreeSet<Pipe> pipes = resultMap.get(pipe.getExecutable());
        if (pipes != null) {
            pipes.remove(pipe);
            if (pipes.isEmpty()) {
                resultMap.remove(pipe.getExecutable());
            }
        }
    }

    @Override
    protected TreeSet<Pipe> search(Instruction instruction) {
        TreeSet<Pipe> results = new TreeSet<>();
        for (TreeSet<Pipe> pipes : resultMap.values()) {
            for (Pipe pipe : pipes) {
                // A non-negative match value counts as a hit and becomes the result's key index; a
                // negative value skips the item.
                int match = pipe.getSearchableName().match(instruction.body);
                if (match >= 0) {
                    // The key index is set on a new Pipe built from the item, not on the stored
                    // item itself.
                    Pipe result = new Pipe(pipe);
                    result.setKeyIndex(match);
                    results.add(result);
                }
            }
        }
        return results;
    }

    @Override
    public Pipe getByValue(String value, String key) {
        TreeSet<Pipe> pipes = resultMap.get(value);
        // The key argument is not used. An unknown executable or an empty bucket gives null;
        // otherwise the lowest item in the bucket's order is returned.
        return pipes == null || pipes.isEmpty() ? null : pipes.first();
    }

    /**
     * Loads the items again.
     */
    @Override
    public void refresh() {
        // Clearing first drops any item that the next load does not bring back. The listener does
        // nothing, so no caller learns when loading ends; 0 is the load flag.
        resultMap.clear();
        load(getPipeManager().getTranslator(), new OnItemsLoadedListener() {
            @Override
            public void onItemsLoaded(BasePipe pipe, int loadFlag) {
            }
        }, 0);
    }
}
