/*
 * Presents several MergeableAdapters, or plain views wrapped in sack adapters, as one list by
 * laying their rows end to end. Most positional calls walk the active pieces in insertion order,
 * subtracting each piece's count until the position falls inside one, then delegate with the local
 * offset. PieceStateRoster keeps every piece with an active flag and lazily caches the list of
 * active adapters, dropping that cache on add, setActive and clear. Changes in added child
 * adapters cascade to this adapter's observers, and sections from SectionIndexer pieces are
 * concatenated into one index.
 */
package com.cyvelio.android.widgets;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeAdapter extends BaseAdapter implements SectionIndexer {
  protected PieceStateRoster pieces = new PieceStateRoster();
  /**
   * Guards piece additions and removal; the roster also locks internally.
   */
  private Object mLock = new Object();

  /**
   * Adds the other adapter's PieceState objects themselves, so both adapters share their active
   * flags; no cascading observers are registered for these pieces.
   */
  public void addAllData(MergeAdapter ma) {
    synchronized(mLock) {
      for (PieceState ps : ma.getPiecesData()) {
        addPiece(ps);
      }
    };
    notifyDataSetChanged();
  }

  public void clearCachedData(){
    if(pieces != null){
      pieces.clearCachedData();
    }
  }

  public void addPiece(PieceState ps){
    pieces.add(ps);
  }

  /**
   * Registers a cascading observer so a change in the child refreshes the merged list.
   */
  public void addAdapter(MergeableAdapter adapter) {
    synchronized(mLock) {
      pieces.add(adapter);
      adapter.registerDataSetObserver(new CascadeDataSetObserver());
    }
    notifyDataSetChanged();
  }
  
  public void addView(View view) {
    addView(view, false);
  }
    
  /**
   * Wraps the single view in a one-element list; enabled picks EnabledSackAdapter.
   */
  public void addView(View view, boolean enabled) {
    ArrayList<View> list = new ArrayList<>(1);
    
    list.add(view);
    addViews(list, enabled);
  }
  
  public void addViews(List<View> views) {
    addViews(views, false);
  }
  
  /**
   * EnabledSackAdapter reports every row enabled; otherwise row enabling is left to
   * SackOfViewsAdapter.
   */
  public void addViews(List<View> views, boolean enabled) {
    if (enabled) {
      addAdapter(new EnabledSackAdapter(views));
    }
    else {
      addAdapter(new SackOfViewsAdapter(views));
    }
  }
  
  /**
   * Rows of SectionIndexer pieces are counted here but never returned: with an indexer piece of 5
   * rows then a plain piece of 3, position 6 gives the plain piece's item 1, while position 2
   * yields null once the plain piece is reached.
   */
  public Object getItem(final int position) {
    int cumulatedSize = 0;

    final List<MergeableAdapter> activePieces = getPieces();
    for(int i = 0; i < activePieces.size(); i++) {
      ListAdapter current = activePieces.get(i);
      if(current == null) 
        continue;
      
      // pieces that are section indexers are skipped, only their size is counted
      while(current != null && current instanceof SectionIndexer) {
        cumulatedSize += current.getCount();
        i++;
        current = i < activePieces.size() ? activePieces.get(i) : null;
      }
      if(current == null) 
        continue;
      
      final int currentCount = current.getCount();
      final int checkedOffset = position - cumulatedSize;
      if(checkedOffset >= 0 && checkedOffset < currentCount){
        return current.getItem(checkedOffset);
      }
      else {
        cumulatedSize += currentCount;
        if(checkedOffset < 0) // Requested index lies before this piece
          return null;
      }
    }
    return null;
  }
  
  /**
   * Returns the active piece that owns the position, or null past the end.
   */
  public ListAdapter getAdapter(int position) {
    for (ListAdapter piece : getPieces()) {
      int size = piece.getCount();
      
      if (position < size) {
        return(piece);
      }
      
      position -= size;
    }
    
    return(null);
  }
  
  public int getCount() {
    int total = 0;
    
    for (ListAdapter piece : getPieces()) {
      total += piece.getCount();
    }
    
    return(total);
  }

  /**
   * Forwards a child's changes and invalidations as this adapter's own; one instance is created
   * per added adapter.
   */
  private class CascadeDataSetObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      notifyDataSetInvalidated();
    }
  }

  /**
   * Maps each view id from getViewId to a view type in first-seen order; the map persists across
   * data changes, so an id keeps its type.
   */
  Map<Integer, Integer> viewTypes = null;
  @Override
    public int getItemViewType(int position) {
    if (viewTypes == null)
      viewTypes = new HashMap<Integer, Integer>();
    Integer viewId = null;
    int count;
    int viewType = IGNORE_ITEM_VIEW_TYPE;
    final List<PieceState> rawPieces = pieces.getRawPieces();
    for(int i = 0; i < rawPieces.size(); i++) {
      PieceState current = rawPieces.get(i);
      if(current.isActive) {
        count = current.adapter.getCount();
        if (position < count) {
          viewId = current.adapter.getViewId(position);
          break;
        }
        position -= count;
      }
    }
    if (viewId != null) {
      Integer vT = viewTypes.get(viewId);
      if (vT != null)
        viewType = vT.intValue();
      else {
        viewType = viewTypes.size();
        viewTypes.put(viewId, viewTypes.size());
      }
    }
    return viewType;
  }

  public boolean isEnabled(int position) {
    for (ListAdapter piece : getPieces()) {
      int size = piece.getCount();

      if (position < size) {
        return (piece.isEnabled(position));
      }

      position -= size;
    }

    return (false);
  }


  public View getView(int position, View convertView, ViewGroup parent) {
    for (ListAdapter piece : getPieces()) {
      int size = piece.getCount();

      if (position < size) {
        return (piece.getView(position, convertView, parent));
      }

      position -= size;
    }

    return (null);
  }

  @Override
  public int getViewTypeCount() {
    return 10;
  }

  public long getItemId(int position) {
    for (ListAdapter piece : getPieces()) {
      int size = piece.getCount();
      
      if (position < size) {
        return(piece.getItemId(position));
      }
      
      position -= size;
    }
    
    return(-1);
  }

  /**
   * Section numbers run across indexer pieces in order while positions count every active piece:
   * with a plain piece of 4 rows then an indexer of 3 sections, section 1 maps to 4 plus that
   * indexer's own position for its section 1. Sections beyond all indexers return 0.
   */
  public int getPositionForSection(int section) {
    int position = 0;
    
    for (ListAdapter piece : getPieces()) {
      if (piece instanceof SectionIndexer) {
        SectionIndexer indexer = (SectionIndexer)piece;
        Object[] sections = indexer.getSections();
        int numSections = 0;

        if(sections != null) {
          numSections = sections.length;
        }

        if (section < numSections) {
          return(position + indexer.getPositionForSection(section));
        }
        else if(sections != null) {
          section -= numSections;
        }
      }

      position += piece.getCount();
    }
    
    return(0);
  }
  
  /**
   * Returns the count of sections contributed by indexers before the owning piece, plus the
   * piece's own section when it is an indexer; positions past the end return 0.
   */
  public int getSectionForPosition(int position) {
    int section = 0;
    
    for (ListAdapter piece : getPieces()) {
      int size = piece.getCount();
      
      if (position < size) {
        if (piece instanceof SectionIndexer) {
          return(section + ((SectionIndexer)piece).getSectionForPosition(position));
        }
        else {
          return(section);
        }
      }
      
      if (piece instanceof SectionIndexer) {
        Object[] pieceSections = ((SectionIndexer)piece).getSections();
        if (pieceSections != null) {
          section += pieceSections.length;
        }
      }
      
      position -= size;
    }
    
    return(0);
  }
  
  /**
   * Concatenates the pieces' sections in list order so indices match getPositionForSection;
   * returns an empty String array when there are none.
   */
  public Object[] getSections() {
    ArrayList<Object> sections = new ArrayList<>();
    
    for (ListAdapter piece : getPieces()) {
      if (piece instanceof SectionIndexer) {
        Object[] curSections = ((SectionIndexer)piece).getSections();
        
        if(curSections != null) {
          for (Object section : curSections) {
            sections.add(section);
          }
        }
      }
    }

    if(sections.size() == 0) {
      return new String[0];
    }
    return(sections.toArray(new Object[0]));
  }
  
  public boolean areAllItemsEnabled() {
    return(true);
  }
  
  /**
   * Both setActive calls drop the active cache and notify observers, so positions shift
   * immediately.
   */
  public void setActive(MergeableAdapter adapter, boolean isActive) {
    pieces.setActive(adapter, isActive);
    notifyDataSetChanged();
  }
  
  public void setActive(View view, boolean isActive) {
    pieces.setActive(view, isActive);
    notifyDataSetChanged();
  }
  
  protected List<MergeableAdapter> getPieces() {
    return(pieces.getPieces());
  }

  /**
   * Empties the roster without notifying observers.
   */
  public void removeData(){
    synchronized(mLock) {
      pieces.clear();
    }
  }

  //Used for copy creation
  public List<PieceState> getPiecesData(){
    // Returns the live backing list, not a copy, including inactive pieces.
    return(pieces.getRawPieces());
  }

  /**
   * Pairs an adapter with its flag; inactive pieces keep their place but contribute no rows.
   */
  private static class PieceState {

    MergeableAdapter adapter;

    boolean isActive = true;

    PieceState(MergeableAdapter a, boolean active) {
      adapter = a;
      isActive = active;
    }

    public void clearAdapterCachedViewData(){
      adapter.clearCachedViewData();
    }

  }

  /**
   * Owns the piece order; active caches the active adapters, with null meaning it must be rebuilt.
   */
  private static class PieceStateRoster {

    protected ArrayList<PieceState> _pieces = new ArrayList<>();
    protected ArrayList<MergeableAdapter> active = null;
    private Object _lock = new Object();

    void add(MergeableAdapter adapter) {
      synchronized(_lock) {
        _pieces.add(new PieceState(adapter, true));
        active = null;
      }
    }

    void add(PieceState ps) {
      synchronized(_lock) {
        _pieces.add(ps);
        active = null;
      }
    }

    /**
     * Flags the first piece holding that exact adapter instance, compared by identity; an unknown
     * adapter changes nothing.
     */
    void setActive(MergeableAdapter adapter, boolean isActive) {
      for (PieceState state : _pieces) {
        if (state.adapter == adapter) {
          state.isActive = isActive;
          active = null;
          break;
        }
      }
    }

    /**
     * Only sack adapters containing the view match, and only the first match is toggled.
     */
    void setActive(View view, boolean isActive) {
      for (PieceState state : _pieces) {
        if ( (state.adapter instanceof SackOfViewsAdapter) &&
            ((SackOfViewsAdapter)state.adapter).hasView(view) ) {
          state.isActive = isActive;
          active = null;
          break;
        }
      }
    }

    List<PieceState> getRawPieces() {
      return (_pieces);
    }

    List<MergeableAdapter> getPieces() {
      // rebuild the cached list of active adapters when it was invalidated
      synchronized(_lock) {
        if (active == null) {
          active = new ArrayList<MergeableAdapter>();

          for (PieceState state : _pieces) {
            if (state.isActive) {
              active.add(state.adapter);
            }
          }
        }
      }
      // The cached list itself is returned, so callers see the same object until the next
      // invalidation.
      return (active);
    }

    public void clear() {
      synchronized(_lock) {
        _pieces.clear();
        active = null;
      }
    }

    public void clearCachedData(){
      synchronized(_lock) {
        for(PieceState ps : _pieces){
          if(ps != null){
            ps.clearAdapterCachedViewData();
          }
        }
      }
    }

  }
  
  /**
   * Sack of views whose rows always report as enabled.
   */
  private static class EnabledSackAdapter extends SackOfViewsAdapter {
    public EnabledSackAdapter(List<View> views) {
      super(views);
    }
    
    public boolean areAllItemsEnabled() {
      return true;
    }
    
    public boolean isEnabled(int position) {
      return true;
    }
  }
}
