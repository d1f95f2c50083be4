/*
 * Keeps an in-memory snapshot of a generic form (groups of rows with labels, hints, typed values,
 * actions and icons) so the list can read it without calling the inherited data accessors each
 * time. loadFormData reads every group and row through the superclass into a fresh
 * CachedFormDataUpdate, while a background ImageLoader thread fetches row icons from the engine
 * and attaches them to those same Row objects. The caller then passes that update to
 * updateCachedFormData, which swaps it into the list the getters read. Icons that arrive later
 * trigger a coalesced refreshAdapterData call on the UI handler, so the adapter redraws without a
 * reload.
 */
package com.cyvelio.android.mvc.genericformlist;

import android.graphics.Bitmap;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.mvc.GenericFormData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Calls qualified with super read live data from the base class, while the unqualified row getters
 * below read only the cached groups; the two can disagree between loadFormData and
 * updateCachedFormData.
 */
public class CachedFormData extends GenericFormData {
    /**
     * Holds the result of the latest loadFormData until the caller fetches it with getUpdatedData
     * and clears it; it is never applied automatically.
     */
    private CachedFormDataUpdate updatedData;
    /**
     * The snapshot the public getters read; updateCachedFormData refills this same list instead of
     * replacing the reference.
     */
    private ArrayList<Group> _groups = new ArrayList<Group> ();

    /**
     * Only one loader is kept; loadFormData stops a still-running one before creating its
     * replacement.
     */
    private ImageLoader imageLoader;

    /**
     * refreshAdapterData is called through the UI handler after icons arrive, while
     * onLoadFormDataFinished is called on the thread that ran loadFormData, once all rows are
     * built but possibly before any icon has loaded.
     */
    public interface LoadFormDataListener {
        void refreshAdapterData();
        void onLoadFormDataFinished();
    }

    public CachedFormData(long viewId, LoadFormDataListener loadDataListener) {
        super(viewId);
        this.loadDataListener = loadDataListener;
    }

    /**
     * Index must lie in 0 to size-1; for 3 groups, index 3 or -1 gives false and the callers fall
     * back to null or 0.
     */
    private boolean isValidGroupIndex(int index) {
        if (_groups == null) {
            return false;
        }
        return (index >= 0) && (index < _groups.size());
    }

    private void addGroup(Group group) {
        if (_groups == null) {
            _groups = new ArrayList<Group> ();
        }
        _groups.add(group);
    }

    @Override
    public int getGroupsCount() {
        if (_groups == null) {
            return 0;
        }
        return _groups.size();
    }

    public void setGroupHeader(int groupIndex, String header) {
        if (_groups == null) {
            return;
        }
        if (isValidGroupIndex(groupIndex)) {
            Group group = _groups.get(groupIndex);
            group.setHeader(header);
        }
    }

    public String getGroupHeader(int groupIndex) {
        if (_groups == null) {
            return null;
        }
        if (isValidGroupIndex(groupIndex)) {
            Group group = _groups.get(groupIndex);
            return group.getHeader();
        }
        return null;
    }

    public void setGroupFooter(int groupIndex, String footer) {
        if (_groups == null) {
            return;
        }
          if (isValidGroupIndex(groupIndex)) {
            Group group = _groups.get(groupIndex);
            group.setFooter(footer);
         }
    }

    public String getGroupFooter(int groupIndex) {
        if (_groups == null) {
            return null;
        }
        if (isValidGroupIndex(groupIndex)) {
            Group group= _groups.get(groupIndex);
            return group.getFooter();
        }
        return null;
    }

    public int getRowsCount(int groupIndex) {
        if (_groups == null) {
            return 0;
        }
        if (isValidGroupIndex(groupIndex)) {
            Group group = _groups.get(groupIndex);
            return group.getRowsCount();
        }
        return 0;
    }

    public int getTotalItemsCount(int groupIndex) {
        if (_groups == null) {
            return 0;
        }
        if (isValidGroupIndex(groupIndex)) {
            Group group = _groups.get(groupIndex);
            return group.getTotalItemsCount();
        }
        return 0;
    }

    /**
     * Both indexes are range-checked, so an out-of-range pair yields null rather than an
     * exception, and every row accessor below turns that null into its own default.
     */
    public Row getRow(int groupIndex, int rowIndex) {
        if (_groups == null) {
            return null;
        }
        if (isValidGroupIndex(groupIndex)) {
            Group group = _groups.get(groupIndex);
            return group.getRow(rowIndex);
        }
        return null;
    }

    /**
     * A missing row reports EInvalid, which matches no typed getter.
     */
    public TValueType getRowType(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.getValueType();
        }
        return TValueType.EInvalid;
    }

    public TKeyboardType getRowKeyboardType(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.getKeyboardType();
        }
        return TKeyboardType.KTNormal;
    }

    public String getRowLabel(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.getLabel();
        }
        return null;
    }

    public String getRowDetailedText(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.getDetailedText();
        }
        return null;
    }

    /**
     * Returns false both when the row holds false and when the row is missing or not EBool, so a
     * caller cannot tell these apart.
     */
    public boolean getRowValueAsBool(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if ((row == null) || (row.getValueType() != TValueType.EBool)) {
            return false;
        }
        if (row.getValue() != null) {
            return (Boolean)row.getValue().getValue();
        }
        return false;
    }

    /**
     * -1 marks a missing row, a non-EInt row or an absent value, so a stored value of -1 looks the
     * same as no value.
     */
    public int getRowValueAsInt(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if ((row == null) || (row.getValueType() != TValueType.EInt)) {
            return -1;
        }
        if (row.getValue() != null) {
            return (Integer)row.getValue().getValue();
        }
        return -1;
    }

    /**
     * Same -1 convention as the int getter, returned as a double.
     */
    public double getRowValueAsReal(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if ((row == null) || (row.getValueType() != TValueType.EReal)) {
            return -1;
        }
        if (row.getValue() != null) {
            return (Double)row.getValue().getValue();
        }
        return -1;
    }

    public String getRowValueAsString(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if ((row == null) || (row.getValueType() != TValueType.EString)) {
            return null;
        }
        if (row.getValue() != null) {
            return (String)row.getValue().getValue();
        }
        return null;
    }

    /**
     * The formatted text is only filled in for bounded EInt or EReal rows by getRowValue, so
     * unbounded rows return null here.
     */
    public String getRowFormattedValue(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            if (row.getValue() != null) {
                return row.getValue().getFormattedValue();
            }
        }
        return null;
    }

    /**
     * Converts whatever value type the row holds with String.valueOf, for example Integer 5 to "5"
     * or Boolean true to "true".
     */
    public String getRowStringValue(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            if (row.getValue() != null) {
                return row.getValue().getValueAsString();
            }
        }
        return null;
    }

    /**
     * Bounds and step are stored as strings and only set for bounded numeric rows; otherwise null.
     */
    public String getRowValueLowerBound(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            if (row.getValue() != null) {
                return row.getValue().getLowerBound();
            }
        }
        return null;
    }

    public String getRowValueUpperBound(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            if (row.getValue() != null) {
                return row.getValue().getUpperBound();
            }
        }
        return null;
    }

    public String getRowValueIterationStep(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            if (row.getValue() != null) {
                return row.getValue().getIterationStep();
            }
        }
        return null;
    }

    public boolean isRowValueBounded(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            if (row.getValue() != null) {
                return row.getValue().isValueBounded();
            }
        }
        return false;
    }

    /**
     * A missing row counts as enabled, unlike the other boolean getters, which default to false.
     */
    public boolean isRowEnabled(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row == null) {
            return true;
        }
        return row.isEnabled();
    }

    public boolean rowHasHint(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.hasHint();
        }
        return false;
    }

    public String getRowHint(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.getHint();
        }
        return null;
    }

    public boolean rowHasForwardIndicator(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.hasForwardIndicator();
        }
        return false;
    }

    public Bitmap getRowContentImage(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.getContentImage();
        }
        return null;
    }

    public Bitmap getRowStatusImage(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.getStatusImage();
        }
        return null;
    }

    public boolean canMoveRow(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.supportAction(UIGenericViewData.TItemActions.IAMove);
        }
        return false;
    }

    /**
     * Checks the action list copied from the base class in loadRow.
     */
    public boolean rowHasInsertAction(int groupIndex, int rowIndex) {
        Row row = getRow(groupIndex, rowIndex);
        if (row != null) {
            return row.supportAction(UIGenericViewData.TItemActions.IAInsert);
        }
        return false;
    }

    /**
     * Must be able to run repeatedly; each call builds a new snapshot and a new image loader but
     * leaves the displayed groups untouched until updateCachedFormData.
     */
    public void loadFormData() {
        // Stopping the old loader keeps it from fetching icons for rows that are about to be
        // replaced; requests already queued in it are dropped.
        if (imageLoader != null && !imageLoader.isFinished()) {
            imageLoader.stop();
        }
        // The worker starts before any row is loaded, so it waits on an empty queue and begins
        // fetching as soon as loadRow queues the first icon.
        imageLoader = new ImageLoader();
        imageLoader.setViewId(super.getViewId());
        imageLoader.start();

        // Uses the base class count, since this class's own getGroupsCount returns the old cached
        // count.
        int groupsCount = super.getGroupsCount();
        updatedData = new CachedFormDataUpdate();

        for (int groupIndex = 0; groupIndex < groupsCount; groupIndex++) {
            Group group = loadGroup(groupIndex);
            updatedData.addGroup(group);
        }
        // Must come after all rows are queued; the worker only quits once the queue is empty and
        // this flag is set, so every queued icon is still fetched.
        imageLoader.finishWhenIdle();
        if (loadDataListener != null) {
            loadDataListener.onLoadFormDataFinished();
        }
    }

    private LoadFormDataListener loadDataListener;

    /**
     * Null before the first load and after clearUpdatedData.
     */
    public CachedFormDataUpdate getUpdatedData() {
        return updatedData;
    }

    public void clearUpdatedData() {
        updatedData = null;
    }

    /**
     * A null update is ignored; the field of the same name is not cleared here, which is left to
     * clearUpdatedData.
     */
    public void updateCachedFormData(CachedFormDataUpdate updatedData) {
        if (updatedData != null) {
            // Clearing then adding keeps the same list object, so anything holding _groups sees
            // the new rows.
            _groups.clear();
            _groups.addAll(updatedData.getGroups());
        }
    }

    /**
     * A single shared instance is needed so removeCallbacks can cancel an earlier pending post of
     * the same runnable before a new one is queued.
     */
    private Runnable  refreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadDataListener != null) {
                loadDataListener.refreshAdapterData();
            }
        }
    };

    /**
     * One section of the cached form: its rows in order plus optional header and footer text.
     */
    private class Group {
        private ArrayList<Row> _rows;
        private  String header;
        private  String footer;

        public Group()  {
            _rows = new ArrayList<Row>();
            header= null;
            footer= null;
        }

        private boolean isValidRowIndex(int index) {
            if (_rows == null) {
                return false;
            }
            return (index >= 0) && (index < _rows.size());
        }

        public void addRow(Row row) {
            _rows.add(row);
        }

        public Row getRow(int i) {
            if (_rows == null) {
                return  null;
            }
            if (isValidRowIndex(i)) {
                return _rows.get(i);
            }
            return null;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getHeader() {
            return this.header;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        public String getFooter() {
            return this.footer;
        }

        public int getRowsCount() {
            if (_rows == null) {
                return 0;
            }
            return _rows.size();
        }

        /**
         * Adds one item each for a non-empty header and footer; for 3 rows with header "A" and
         * footer "", the result is 4.
         */
        public int getTotalItemsCount() {
            int count = getRowsCount();
            if ((header != null) && !header.isEmpty()) {
                count++;
            }
            if ((footer != null) && !footer.isEmpty()) {
                count++;
            }
            return count;
        }
    }

    /**
     * Snapshot of one form row as read by loadRow; only the two image fields change afterwards,
     * and those changes come from the loader thread.
     */
    private class Row {
        private Value<?>  value;
        private TValueType valueType;
        private String label;
        private String detailedText;
        private String hint;
        private boolean hasHint;
        private boolean hasForwardIndicator;
        private boolean isEnabled;
        private  TKeyboardType keyboardType;
        private Bitmap contentImage;
        private Bitmap statusImage;
        private ArrayList<UIGenericViewData.TItemActions> actions;

        public Row() {
            actions = new ArrayList<UIGenericViewData.TItemActions>();
        }

        public void setValue(Value<?> value1) {
            this.value = value1;
        }

        public Value<?> getValue() {
            return this.value;
        }

        public void setValueType(TValueType valueType) {
            this.valueType = valueType;
        }

        public TValueType getValueType() {
            return this.valueType;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public void setDetailedText(String detailedText) {
            this.detailedText = detailedText;
        }

        public String getDetailedText() {
            return this.detailedText;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getHint() {
            return this.hint;
        }

        public void setHasHint(boolean hasHint) {
            this.hasHint = hasHint;
        }

        public boolean hasHint() {
            return this.hasHint;
        }

        public boolean hasForwardIndicator() {
            return this.hasForwardIndicator;
        }

       public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public boolean isEnabled() {
            return this.isEnabled;
        }

        public void setKeyboardType(TKeyboardType keyboardType) {
            this.keyboardType = keyboardType;
        }

        public TKeyboardType getKeyboardType() {
            return this.keyboardType;
        }

        /**
         * Null data clears the image; otherwise the raw engine bytes are turned into a bitmap of
         * the requested size.
         */
        public void setContentImage(byte[] imageData, int imageWidth, int imageHeight) {
            if (imageData == null) {
                contentImage = null;
            } else {
                contentImage = UIUtils.createBitmap(imageData, imageWidth, imageHeight);
            }

            // Removing the pending refresh before posting again merges bursts; if three icons land
            // 3 ms apart, only one refreshAdapterData runs, 10 ms after the last.
            GEMApplication.getInstance().getUIHandler().removeCallbacks(refreshDataRunnable);
            GEMApplication.getInstance().getUIHandler().postDelayed(refreshDataRunnable, 10);
        }

        public Bitmap getContentImage() {
            return contentImage;
        }

        /**
         * Works like setContentImage but fills the status icon; both share the same refresh
         * runnable, so their refreshes also merge.
         */
        public void setStatusImage(byte[] imageData, int imageWidth, int imageHeight) {
            if (imageData == null) {
                statusImage = null;
            } else {
                statusImage = UIUtils.createBitmap(imageData, imageWidth, imageHeight);
            }

            GEMApplication.getInstance().getUIHandler().removeCallbacks(refreshDataRunnable);
            GEMApplication.getInstance().getUIHandler().postDelayed(refreshDataRunnable, 10);
        }

        public Bitmap getStatusImage() {
            return statusImage;
        }

        /**
         * Duplicates are kept as added; supportAction only checks presence.
         */
        private void addAction(UIGenericViewData.TItemActions action) {
            actions.add(action);
        }

        private UIGenericViewData.TItemActions getAction(int i) {
            return actions.get(i);
        }

        private boolean supportAction(UIGenericViewData.TItemActions action) {
            return actions.contains(action);
        }
    }

    /**
     * Order matters: loadRow maps the base class's value type by its ordinal, so these constants
     * must stay in the same order as that enum.
     */
    enum TValueType {
        EInvalid,
        EBool,
        EInt,
        EReal,
        EString
    };

    /**
     * Holds one row value plus its optional bounds, step and display text, all as strings except
     * the value itself.
     */
    private class Value<T> {
        private T value;
        private boolean isBounded;
        private String formattedValue;
        private String lowerBound;
        private String upperBound;
        private String iterationStep;

        public void setValue(T val) {
            value = val;
        }

        public  T getValue() {
            return value;
        }

        /**
         * Null when no value is held; otherwise String.valueOf, such as Double 2.5 giving "2.5".
         */
        public String getValueAsString() {
            if (value != null) {
                return String.valueOf(value);
            }
            return null;
        }

        public void setIsBounded(boolean isBounded) {
            this.isBounded = isBounded;
        }

        public boolean isValueBounded() {
            return this.isBounded;
        }

        public void setLowerBound(String lowerBound) {
            this.lowerBound = lowerBound;
        }
        public String getLowerBound() {
            return this.lowerBound;
        }

        public void setUpperBound(String upperBound) {
            this.upperBound = upperBound;
        }
        public String getUpperBound() {
            return this.upperBound;
        }

        public void setIterationStep(String step) {
            this.iterationStep = step;
        }
        public String getIterationStep() {
            return this.iterationStep;
        }

        public void setFormattedValue(String formattedValue) {
            this.formattedValue = formattedValue;
        }

        public String getFormattedValue() {
            return this.formattedValue;
        }
    };

    /**
     * Background worker that turns queued icon requests into engine calls, one at a time in queue
     * order, and hands each result back to its Row.
     */
    static class ImageLoader implements Runnable {
        private long viewId;
        /**
         * Accessed under this object's lock by addRequest and the worker, which is also the
         * monitor used for wait and notify.
         */
        private Queue<LoadRequest> requests = new LinkedBlockingQueue<LoadRequest>();

        /**
         * Volatile because stop clears it from another thread and the worker and its engine call
         * read it without the lock.
         */
        private volatile boolean isRunning = false;
        /**
         * Set only when the run loop ends normally; loadFormData reads it to decide whether the
         * old loader still needs stopping.
         */
        public boolean isFinished = false;
        /**
         * Once set, an empty queue ends the worker instead of putting it to sleep.
         */
        private boolean isDraining = false;

        /**
         * Identifies which row and which icon slot a result belongs to; contentIcon true means the
         * content image, false the status image.
         */
        class Item {
            public Row row;
            public int groupIndex;
            public int rowIndex;
            public boolean contentIcon;
            public Item(Row r, int gInd, int rInd, boolean cntIcon) {
                row = r;
                groupIndex = gInd;
                rowIndex = rInd;
                contentIcon = cntIcon;
            }
        }

        /**
         * Pairs the target row with the pixel size to request from the engine and to build the
         * bitmap at.
         */
        class LoadRequest {
            public Item       item;
            public int        imageWidth;
            public int        imageHeight;

            LoadRequest(Row row, int groupIndex, int rowIndex, int imageWidth, int imageHeight, boolean contentIcon) {
                item = new Item(row, groupIndex, rowIndex, contentIcon);
                this.imageWidth = imageWidth;
                this.imageHeight = imageHeight;
            }
        }

        public void setViewId(long viewId) {
            this.viewId = viewId;
        }

        public boolean isFinished() {
            return isFinished;
        }

        /**
         * No more requests will be queued; the worker ends once the queue is empty.
         */
        private synchronized void finishWhenIdle() {
            isDraining = true;
            // Wakes a worker blocked in wait so it can see the flag and exit if the queue is
            // already empty.
            notify();
        }

        /**
         * Notify wakes the worker if it is waiting on an empty queue.
         */
        public synchronized void addRequest(Row row, int groupIndex, int rowIndex, int imageWidth, int imageHeight, boolean contentIcon){
            requests.offer(new LoadRequest(row, groupIndex, rowIndex, imageWidth, imageHeight, contentIcon));
            notify();
        }

        /**
         * Ignores repeated calls while running; only one thread is created per loader.
         */
        public void start() {
            if (isRunning) {
                return;
            }
            isRunning = true;
            new Thread(this).start();
        }

        /**
         * The flag is cleared before notifying so the woken worker leaves its wait loop instead of
         * sleeping again.
         */
        public void stop() {
            isRunning = false;
            synchronized (this) {
                notify();
            }
        }

        @Override
        public void run() {
            while (isRunning) {
                LoadRequest req = null;
                synchronized (this) {
                    // wait until a request is queued, the loader is stopped or no more work can come
                    while ((req = requests.poll()) == null && isRunning) {
                        // Draining with an empty queue means loadFormData has queued everything,
                        // so the loop ends here.
                        if (isDraining) {
                            isRunning = false;
                            break;
                        }
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // An interrupt is treated as a stop request.
                            isRunning = false;
                            e.printStackTrace();
                        }
                    }
                }
                // A request taken just before stop is skipped.
                if (req != null && isRunning) {
                    final LoadRequest request = req;
                    byte[]  imageData =
                            new EngineCall<byte[]>(){
                                @Override
                                protected byte[] callEngine(){
                                    // Checking again inside the engine call skips the fetch when
                                    // stop happened after the request was dequeued.
                                    if (isRunning) {
                                        if (request.item.contentIcon) {
                                            return jniGetContentImage(viewId, request.item.groupIndex, request.item.rowIndex, request.imageWidth, request.imageHeight);
                                        } else {
                                            return jniGetStatusImage(viewId, request.item.groupIndex, request.item.rowIndex, request.imageWidth, request.imageHeight);
                                        }
                                    }
                                    return null;
                                };
                            }.execute();

                    // Returning here skips setting isFinished, so a loader stopped mid-fetch never
                    // reports itself finished.
                    if (!isRunning) {
                        return;
                    }

                    // The Row may already be in the displayed snapshot or still in the pending
                    // update; either way the bitmap appears on the next adapter refresh.
                    if (req.item.contentIcon) {
                        req.item.row.setContentImage(imageData, req.imageWidth, req.imageHeight);
                    } else {
                        req.item.row.setStatusImage(imageData, req.imageWidth, req.imageHeight);
                    }



                    // Pauses one millisecond between requests.
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached when the queue drained or the loop saw isRunning cleared before a fetch.
            isFinished = true;
        }
    }

    /**
     * Collects the groups built by one loadFormData pass; getGroups returns its live list, which
     * updateCachedFormData copies into the displayed snapshot.
     */
    class CachedFormDataUpdate {
        private ArrayList<Group> u_groups;

        public CachedFormDataUpdate()  {
            u_groups = new ArrayList<Group> ();
        }
        public void addGroup(Group group) {
            u_groups.add(group);
        }
        public  ArrayList<Group> getGroups() {
            return u_groups;
        }
        public int getGroupsCount() {
            if (u_groups == null) {
                return 0;
            }
            return u_groups.size();
        }
        /**
         * Out-of-range indexes return an empty string here, whereas the outer class returns null
         * for the same case.
         */
        public  String  getGroupHeader(int groupIndex) {
            if (u_groups == null) {
                return "";
            }
            if (groupIndex <0 || groupIndex >= u_groups.size()) {
                return "";
            }
            Group group = u_groups.get(groupIndex);
            return group.getHeader();
        }
        public  String  getGroupFooter(int groupIndex) {
            if (u_groups == null) {
                return "";
            }
            if (groupIndex <0 || groupIndex >= u_groups.size()) {
                return "";
            }
            Group group = u_groups.get(groupIndex);
            return group.getFooter();
        }
        public  int  getRowsCount(int groupIndex) {
            if (u_groups == null) {
                return 0;
            }
            if (groupIndex <0 || groupIndex >= u_groups.size()) {
                return 0;
            }
            Group group = u_groups.get(groupIndex);
            return group.getRowsCount();
        }
    }

    /**
     * Copies header, footer and every row of one group from the base class in row order.
     */
    private  Group  loadGroup(int groupIndex) {
        Group group = new Group();
        group.setHeader(super.getGroupHeader(groupIndex));
        group.setFooter(super.getGroupFooter(groupIndex));

        int rowsCount = super.getRowsCount(groupIndex);
        for (int rowIndex = 0; rowIndex < rowsCount; rowIndex++) {
            Row row = loadRow(groupIndex, rowIndex);
            group.addRow(row);
        }
        return group;
    }


    /**
     * Reads each attribute through super for the current live data; icons are only queued here and
     * filled in later by the loader thread.
     */
    private  Row loadRow(int groupIndex, int rowIndex) {
        Row row = new Row();

        row.setEnabled(super.isRowEnabled(groupIndex, rowIndex));
        row.setLabel(super.getLabel(groupIndex, rowIndex));
        row.setHasHint(super.hasHint(groupIndex, rowIndex));
        row.setHint(super.getHint(groupIndex, rowIndex));
        // Converts between enums by position, so ordinal 2 in the base enum becomes EInt here; a
        // differing order or an out-of-range ordinal breaks this.
        row.setValueType(TValueType.values()[super.getValueType(groupIndex, rowIndex).ordinal()]);
        // The base class gives the keyboard type as an integer that must be a valid index into
        // TKeyboardType's constants.
        row.setKeyboardType(TKeyboardType.values()[super.getKeyboardType(groupIndex, rowIndex)]);
        // Set directly because Row has no setter for this flag.
        row.hasForwardIndicator = super.hasForwardIndicator(groupIndex, rowIndex);
        row.setValue(getRowValue(groupIndex, rowIndex, row.getValueType()));

        // Content and status icons use different sizes and go into separate requests, so a row can
        // queue two fetches.
        if (super.hasContentImage(groupIndex, rowIndex)) {
            imageLoader.addRequest(row, groupIndex, rowIndex, UIUtils.IconSizes.genericIcon.size, UIUtils.IconSizes.genericIcon.size, true);
        }

        if (super.hasStatusImage(groupIndex, rowIndex)) {
            imageLoader.addRequest(row, groupIndex, rowIndex, UIUtils.IconSizes.genericStatusIcon.size, UIUtils.IconSizes.genericStatusIcon.size, false);
        }

        // Actions are copied in the base class's order by index.
        int actionsCount = super.getItemActionsCount(groupIndex, rowIndex);
        for (int actionIndex = 0; actionIndex < actionsCount; actionIndex++) {
            UIGenericViewData.TItemActions action = super.getItemAction(groupIndex, rowIndex, actionIndex);
            row.addAction(action);
        }
        return row;
    }

    /**
     * Builds a typed Value for the row's type; bounds, step and formatted text are only read for
     * bounded EInt and EReal rows.
     */
    private Value<?> getRowValue(int groupIndex, int rowIndex, TValueType rowType) {
        Value<?> rowValue  = null;

        boolean isBounded  = super.isValueBounded(groupIndex, rowIndex);
        switch(rowType) {
              // Boolean rows are always marked unbounded, whatever isValueBounded reports.
              case EBool:
                  Value<Boolean> aValue = new Value<Boolean>();
                  aValue.setIsBounded(false);
                  aValue.setValue(super.getViewStatusValueAsBoolean(groupIndex, rowIndex));
                  rowValue = aValue;
                  break;

            // Bounded integers also store their limits and step as strings for the editor to use.
            case EInt:
                Value<Integer> bValue = new Value<Integer>();
                bValue.setIsBounded(isBounded);
                if (isBounded) {
                    bValue.setLowerBound(super.getLowerBoundValueAsString(groupIndex, rowIndex));
                    bValue.setUpperBound(super.getUpperBoundValueAsString(groupIndex, rowIndex));
                    bValue.setIterationStep(super.getIterationStepAsString(groupIndex, rowIndex));
                    bValue.setFormattedValue(super.getFormattedValue(groupIndex, rowIndex));
                }
                bValue.setValue(super.getValueAsInt(groupIndex, rowIndex));
                rowValue = bValue;
                break;

            case EReal:
                Value<Double> cValue = new Value<Double>();
                cValue.setIsBounded(isBounded);
                if (isBounded) {
                    cValue.setLowerBound(super.getLowerBoundValueAsString(groupIndex, rowIndex));
                    cValue.setUpperBound(super.getUpperBoundValueAsString(groupIndex, rowIndex));
                    cValue.setIterationStep(super.getIterationStepAsString(groupIndex, rowIndex));
                    cValue.setFormattedValue(super.getFormattedValue(groupIndex, rowIndex));
                }
                cValue.setValue(super.getValueAsReal(groupIndex, rowIndex, isBounded));
                rowValue = cValue;
                break;

            // String rows, like booleans, never carry bounds.
            case EString:
                Value<String> dValue = new Value<String>();
                dValue.setIsBounded(false);
                dValue.setValue(super.getValueAsString(groupIndex, rowIndex));
                rowValue = dValue;
                break;

            // EInvalid and any other type leave the row without a value, so every value getter
            // returns its default.
            default:
                break;
        }
        return rowValue;
    }
}
