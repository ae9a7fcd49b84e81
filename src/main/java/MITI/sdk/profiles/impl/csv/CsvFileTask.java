package MITI.sdk.profiles.impl.csv;

import MITI.MIRException;
import MITI.util.thread.SimpleTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a task to load/execute a list of objects from a csv file
 *
 * @param <T> The type of objects to load
 */
public abstract class CsvFileTask<T> extends SimpleTask {


    protected List<T> objects = new LinkedList<T>();
    protected File file;
    protected int modelId;
    protected String displayName;
    protected ProfiledCsvFileReader reader;
    protected T current;
    protected boolean closed;

    /**
     * Construct Csv Task
     *
     * @param file    The file to load
     * @param modelId the modelId if defined or -1
     */
    public CsvFileTask(File file, int modelId) {
        this.file = file;
        this.modelId = modelId;
        // The display name prefixes the model id only when one is defined. For example, model 7
        // with file "links.csv" gives "7/links.csv", while -1 gives "links.csv".
        this.displayName = modelId != -1 ? String.valueOf(modelId) + "/" + file.getName() : file.getName();
        this.reader = null;
        this.current = null;
        this.closed = false;
    }


    /**
     * Init the reader
     *
     * @throws Exception on initialization error
     */
    private void init() throws Exception {
        // The reader is opened lazily and at most once. After close() it is never reopened, so a
        // closed task yields nothing more.
        if (reader == null && !closed) {
            this.reader = new ProfiledCsvFileReader(file, modelId);
            reader.readHeader();
        }
    }

    /**
     * Load all the objects of the file, then close it
     */
    protected Boolean internalCall() throws Exception {
        try {
            init();
            List<String> tokens;
            // Objects are appended in file order. If build throws, the objects added so far stay
            // in the list and the finally block still closes the reader.
            while ((tokens = reader.getNextLine()) != null) {
                T o = build(tokens);
                objects.add(o);
            }
        } finally {
            close();
        }
        return true;
    }

    /**
     * Close
     *
     * @throws Exception on close error
     */
    public void close() throws Exception {
        if (reader != null) {
            reader.close();
        }
        // This is set even when no reader was ever opened, so a later peek() or init() opens
        // nothing and returns null.
        closed = true;
    }

    /**
     * Build an object from the token
     *
     * @param tokens The string tokens
     * @return The object.
     */
    protected abstract T build(List<String> tokens);

    /**
     * Returns the loaded objects
     *
     * @return The loaded objects
     */
    public List<T> getObjects() {
        return objects;
    }


    /**
     * Read the next object if available
     *
     * @return The next object or null if none.
     * @throws MIRException on read error
     */
    private T readNext() throws MIRException {
        T result = null;
        if (reader != null && !closed) {
            try {
                List<String> tokens;
                if ((tokens = reader.getNextLine()) != null) {
                    result = build(tokens);
                }
            } catch (Exception e) {
                // Any read or build failure is rethrown as MIRException with the original
                // exception kept as the cause.
                throw new MIRException(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Peek at the next object of the file
     *
     * @return The next object or null if none
     * @throws MIRException on read error
     */
    public T peek() throws MIRException {
        // current holds a single look-ahead object. A null current counts as nothing cached, so
        // the next call reads another line.
        if (current == null && !closed) {
            try {
                init();
                current = readNext();
            } catch (Exception e) {
                throw new MIRException(e.getMessage(), e);
            }
        }
        return current;
    }


    /**
     * Pop the next object of the file
     *
     * @return The next object or null if none
     * @throws MIRException on read error
     */
    public T pop() throws MIRException {
        T next = peek();
        // Clearing the cached object makes the next peek() advance one line.
        current = null;
        return next;
    }


    @Override
    public String toString() {
        return displayName;
    }

}
