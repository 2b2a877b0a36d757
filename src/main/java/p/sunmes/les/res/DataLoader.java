/*
 * Turns tab-separated text tables into maps of row objects keyed by id, one map per registered
 * class. register records a path per class, and table() is the single way in for get, getAll and
 * load: it reads a file on first request and keeps the result in tables, so each table is parsed
 * at most once. Each row passes through the class's validate, and its id comes from count().
 */
package p.sunmes.les.res;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import p.sunmes.les.data.DataChecker;

/**
 * Reads the registered data tables: UTF-8 text under {@link Assets#assetRoot}, one row per line,
 * cells separated by tabs, the first row holding the column names. Each later non-empty row becomes
 * a map of column name to cell (a missing trailing cell is absent), is given to a new instance of the
 * registered class, and is kept under its count() when validate() accepts it.
 * With preload, load() reads every table at once; otherwise a table is read when its class is first
 * looked up. Tables already read are not read again. verbose logs the rejected rows.
 */
public class DataLoader {
    public static boolean preload = false;
    public static boolean verbose = false;

    private static DataLoader instance;

    /**
     * Insertion order, so load() with preload reads tables in registration order; registering a
     * class twice keeps its latest path.
     */
    private final Map<Class<?>, String> paths = new LinkedHashMap<Class<?>, String>();
    private final Map<Class<?>, Map<Integer, Object>> tables = new HashMap<Class<?>, Map<Integer, Object>>();

    public static DataLoader instance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    public void register(String path, Class<? extends DataChecker> type) {
        paths.put(type, path);
    }

    public void load() {
        if (preload) {
            for (Class<?> type : paths.keySet()) {
                table(type);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type, int id) {
        return (T) table(type).get(id);
    }

    @SuppressWarnings("unchecked")
    public <T> Map<Integer, T> getAll(Class<T> type) {
        // Returns the loader's own map, so callers see the same objects; ids appear in file order.
        return (Map<Integer, T>) table(type);
    }

    private Map<Integer, Object> table(Class<?> type) {
        Map<Integer, Object> table = tables.get(type);
        if (table == null) {
            table = read(paths.get(type), type);
            tables.put(type, table);
        }
        return table;
    }

    private Map<Integer, Object> read(String path, Class<?> type) {
        Map<Integer, Object> table = new LinkedHashMap<Integer, Object>();
        // The pattern takes both \n and \r\n endings; split drops trailing empty strings, so blank
        // lines at the end of the file vanish, while blank lines inside are skipped below.
        String[] lines = Gdx.files.internal(Assets.assetRoot + "/" + path).readString("UTF-8").split("\r?\n");
        String[] columns = lines[0].split("\t", -1);
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].isEmpty()) {
                continue;
            }
            // The -1 limit keeps trailing empty cells: "7\t\t" gives three cells, the last two
            // empty strings, rather than one.
            String[] cells = lines[i].split("\t", -1);
            Map<String, String> row = new HashMap<String, String>();
            // Stopping at the shorter array leaves columns past the row's end out of the map and
            // ignores cells past the header.
            for (int c = 0; c < columns.length && c < cells.length; c++) {
                row.put(columns[c], cells[c]);
            }
            try {
                DataChecker item = (DataChecker) ClassReflection.newInstance(type);
                if (item.validate(row)) {
                    // When two accepted rows give the same count(), the later object replaces the
                    // earlier one.
                    table.put(item.count(), item);
                } else if (verbose) {
                    Gdx.app.log("DataLoader", path + " row " + (i + 1) + " rejected");
                }
            } catch (ReflectionException e) {
                throw new GdxRuntimeException(e);
            }
        }
        return table;
    }
}
