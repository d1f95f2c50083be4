/*
 * Merges several CustomAdapter lists into one scrolling list, with a header row before each
 * section's items. When noHeader is set, it passes every call straight to the single adapter
 * instead. Sections are kept in insertion order in a LinkedHashMap, and the header titles in an
 * ArrayAdapter in the same order, so a section's number is its index in headers. Position-based
 * methods walk the sections, subtracting each section's item count plus one, until the position
 * falls inside one. The constructor picks fast-scroll letters from the device language, and
 * getPositionForSection maps a letter to a header's list position.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter implements SectionIndexer {

  /**
   * Keyed by header title; adding the same title again replaces the adapter but keeps the key's
   * first place in iteration order.
   */
  public final Map<String, CustomAdapter> sections = new LinkedHashMap<String, CustomAdapter>();
  public final ArrayAdapter<String>       headers;
  /**
   * Type 0 is reserved for headers, and each section's item types are shifted up past it.
   */
  public static final int                 TYPE_SECTION_HEADER = 0;
  Context                                 context;
  // the adapter added last, used when there are no headers
  CustomAdapter                           adapter;
  // switches between showing section headers or not
  boolean                                 noHeader            = false;

  // fast scroll letters for the current locale
  private String                          mSections           = "";
  String                                  currentLocale;
  private int                             currentchapter;
  private int                             currentItem;

  public SeparatedListAdapter(Context context) {
    headers = new ArrayAdapter<String>(context, R.layout.generic_list_header);
    this.context = context;

    // Three-letter ISO 639-2 code of the configured language, for example "eng".
    currentLocale = context.getResources().getConfiguration().locale.getISO3Language();

    R66Log.debug("", "Current LOCALE LANGUAGE IS:" + currentLocale);

    // A language that matches no branch leaves mSections empty, so getSections() returns no
    // letters.
    if (currentLocale.contentEquals("eng") || currentLocale.contentEquals("fra") || currentLocale.contentEquals("por")
        || currentLocale.contentEquals("ita") || currentLocale.contentEquals("nld")) {
      mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    } else if (currentLocale.contentEquals("tur")) {
      mSections = "abcçdefgğhıijklmnoöprsştuüvyz";
      // toUpperCase() uses the default locale's rules, which decide how the dotted and dotless i
      // letters are uppercased.
      mSections = mSections.toUpperCase();
    } else if (currentLocale.contentEquals("ces")) {
      mSections = "AÁBCČDĎEÉĚFGHIÍJKLMNŇOÓPQRŘSŠTŤUÚŮVWXYÝZŽ";
    } else if (currentLocale.contentEquals("dan") || currentLocale.contentEquals("nor")) {
      mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ";
    } else if (currentLocale.contentEquals("deu")) {
      mSections = "AÄBCDEFGHIJKLMNOÖPQRSẞTUÜVWXYZ";
    } else if (currentLocale.contentEquals("spa")) {
      mSections = "ABCDEFGHIJKLMNÑOPQRSTUVWXYZ";
    } else if (currentLocale.contentEquals("est")) {
      mSections = "ABCDEFGHIJKLMNOPQRSŠZŽTUVWÕÄÖÜXY";
    } else if (currentLocale.contentEquals("isl")) {
      mSections = "AÁBDÐEÉFGHIÍJKLMNOÓPRSTUÚVXYÝÞÆÖ";
    } else if (currentLocale.contentEquals("gle")) {
      mSections = "aábcdeéfghiílmnoóprstuú";
    } else if (currentLocale.contentEquals("gle")) {
      mSections = "aábcdeéfghiílmnoóprstuú";
    } else if (currentLocale.contentEquals("lav")) {
      mSections = "AĀBCČDEĒFGĢHIĪJKĶLĻMNŅOPRSŠTUŪVZŽ";
    } else if (currentLocale.contentEquals("lit")) {
      mSections = "AĄBCČDEĘĖFGHIĮYJKLMNOPRSŠTUŲŪVZŽ";
    } else if (currentLocale.contentEquals("pol")) {
      mSections = "AĄBCĆDEĘFGHIJKLŁMNŃOÓPRSŚTUWYZŻ";
    } else if (currentLocale.contentEquals("fin")) {
      mSections = "ABCDEFGHIJKLMNOPQRSTUVXYZÅÄÖ";
    } else if (currentLocale.contentEquals("ell") || currentLocale.contentEquals("fin")) {
      mSections = "AB\u0393\u0394\u0395\u0396H\u0398IK\u039b\u039cN\u039eO\u03a0P\u03a3\u03a4Y\u03a6X\u03a8\u03a9";
    } else if (currentLocale.contentEquals("rus") || currentLocale.contentEquals("ukr")) {
      mSections = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f";
    } else if (currentLocale.contentEquals("kor")) {
      mSections = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    }
  }

  /**
   * For distinct titles, header index i names section i because both collections are appended
   * together. The new adapter also becomes the one used for fast scrolling and for the no-header
   * path.
   */
  public void addSection(String section, CustomAdapter adapter) {
    this.adapter = adapter;
    this.headers.add(section);
    this.sections.put(section, adapter);
  }

  // like addSection, but without a header
  public void addSectionNoHeader(CustomAdapter adapter) {
    // Sections added earlier stay in the map but are ignored while noHeader is true.
    this.adapter = adapter;
    this.noHeader = true;
  }

  /**
   * Example with sections of 3 and 2 items: position 5 is past the first section's 4 rows, becomes
   * 1 in the second section, and returns that section's item 0. As it walks, it records the
   * visited section's chapter and the section-relative position, where the header counts as 0.
   */
  public Object getItem(int position) {
    if (!noHeader) {
      for (Object section : this.sections.keySet()) {
        CustomAdapter adapter = sections.get(section);

        setCurrentChapter(adapter.getCurrentChapter());
        setCurrentItem(position);

        int size = adapter.getCount() + 1;

        if (position == 0)
          return section;
        if (position < size)
          return adapter.getItem(position - 1);

        // otherwise jump into next section
        position -= size;
      }
    } else {
      setCurrentChapter(this.adapter.getCurrentChapter());
      // Adds one so the number matches header mode, where a section's first item is at relative
      // position 1.
      setCurrentItem(position + 1);

      this.adapter.getCount();

      return (Object)this.adapter.getItem(position);
    }
    // Reached when position is past the last row.
    return null;
  }

  public int getCount() {
    // total together all sections, plus one for each section header
    int total = 0;

    if (!noHeader) {
      for (CustomAdapter adapter : this.sections.values())
        total += adapter.getCount() + 1;
    } else {
      total = this.adapter.getCount();
    }

    return total;
  }

  public int getViewTypeCount() {
    // assume that headers count as one, then total all sections
    int total = 1;

    if (!noHeader) {
      for (CustomAdapter adapter : this.sections.values())
        total += adapter.getViewTypeCount();
    } else {
      // In no-header mode type 0 is still counted, matching the +1 offset in getItemViewType.
      total += this.adapter.getViewTypeCount();
    }

    return total;
  }

  /**
   * Example: if the first section has 2 view types, its items get types 1 and 2, and the second
   * section's types start at 3. Returns -1 for a position past the end.
   */
  public int getItemViewType(int position) {
    if (!noHeader) {
      int type = 1;
      for (Object section : this.sections.keySet()) {
        CustomAdapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;
        if (position == 0)
          return TYPE_SECTION_HEADER;
        if (position < size)
          return type + adapter.getItemViewType(position - 1);

        // otherwise jump into next section
        position -= size;
        type += adapter.getViewTypeCount();
      }
    } else {
      int type = 1;
      return type + this.adapter.getItemViewType(position);
    }
    return -1;
  }

  public boolean areAllItemsEnabled() {
    return false;
  }

  public boolean isEnabled(int position) {
    // Only header rows are disabled, which is why areAllItemsEnabled() returns false.
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    if (this.adapter == null) {
      Toast.makeText(R66Application.getInstance(), "null25", Toast.LENGTH_LONG).show();
    }

    int section1 = 0;
    if (!noHeader) {
      for (Object section : this.sections.keySet()) {
        CustomAdapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;

        // check if position inside this section
        if (position == 0) {
          // A header row is inflated anew on each call rather than reusing convertView, and it
          // shows the section key as its title.
          view = LayoutInflater.from(context).inflate(R.layout.generic_list_header, null);
          TextView headertitle = (TextView)view.findViewById(R.id.list_header_title);
          headertitle.setText("" + section);

          return view;
        }

        if (position < size) {
          // a recycled header view is not reused for an item
          if ((convertView instanceof TextView)) {
            return adapter.getView(position - 1, null, parent);
          } else
            return adapter.getView(position - 1, convertView, parent);
        }
        // otherwise jump into next section
        position -= size;
        section1++;
      }
    } else {
      view = this.adapter.getView(position, convertView, parent);
      return view;
    }

    return null;
  }

  public void setCurrentChapter(int chapter) {
    this.currentchapter = chapter;
  }

  public int getCurrentChapter() {
    return this.currentchapter;
  }

  public void setCurrentItem(int item) {
    this.currentItem = item;
  }

  public int getCurrentItem() {
    return this.currentItem;
  }

  /**
   * chapter indexes headers, so it must be a valid header index; the matching section adapter is
   * then refreshed.
   */
  public void dataChanged(int chapter) {
    if (!noHeader) {
      CustomAdapter customAdapter = sections.get(headers.getItem(chapter));
      customAdapter.notifyDataSetChanged();
    } else {
      this.adapter.notifyDataSetChanged();
    }
  }

  public long getItemId(int position) {
    // return the position so header entry 0 maps to itemID 0 and so on
    return position;
  }

  public void setNoHeader(boolean setValue) {
    this.noHeader = setValue;
  }

  /**
   * adapter and noHeader are left unchanged, so no-header mode keeps using the last adapter.
   */
  public void removeData() {
    this.sections.clear();
    this.headers.clear();
  }

  @Override
  public Object[] getSections() {
    // One single-character string for each char in mSections; an empty array when none were
    // chosen.
    final String[] strings = new String[mSections.length()];
    for (int i = 0; i < strings.length; i++) {
      strings[i] = String.valueOf(mSections.charAt(i));
    }
    return strings;
  }

  @Override
  public int getPositionForSection(int section) {
    // section must also be below the length of mSections, otherwise charAt throws.
    if (section < 0) {
      return 0;
    }

    int indexScroll = 0;
    if (adapter != null) {
      // Asks the data of the last added adapter which header index the letter belongs to; with no
      // adapter, the first header is used.
      indexScroll = adapter.data.onChangeFastScrollValue(String.valueOf(mSections.charAt(section)));
    }

    // list positions of the section headers, counted from 1
    int[] headerPositions = new int[1000];
    int headerCount = 0;
    // Example: with sections of 3 and 2 items, headers sit at rows 0 and 4, so headerPositions[1]
    // is 0 and headerPositions[2] is 4; an indexScroll of 1 then yields row 4.
    for (int i = 0; i < this.getCount(); i++) {
      int viewType = this.getItemViewType(i);
      if (viewType == 0) {
        headerCount++;
        headerPositions[headerCount] = i;
      }
    }

    // In no-header mode no row has type 0, so the array stays zeroed and row 0 is returned.
    return headerPositions[indexScroll + 1];
  }

  @Override
  public int getSectionForPosition(int position) {
    // Reports section 0 for every position.
    return 0;
  }
}
