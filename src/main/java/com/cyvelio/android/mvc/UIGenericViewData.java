/*
 * Exposes one native view model, addressed by the long viewId handle, to Android UI code. Almost
 * every public method builds an anonymous EngineCall whose callEngine() invokes a static JNI
 * native with viewId as the first argument, then returns what execute() yields. Reads are keyed by
 * chapter and item (called group and row in the value methods), by button position and index, by
 * field id, or by header button index and content button index. Native int codes become Java enums
 * by ordinal, and most converters fall back to the first constant. Image getters choose a pixel
 * size from UIUtils.IconSizes, ask the native side for bytes at that size and pass them to
 * UIUtils.createBitmap. Event methods such as onTap or didChangeValue send user actions back, and
 * three of them use AppUtils.postOnEngineThread instead of EngineCall.
 */
package com.cyvelio.android.mvc;

import android.graphics.Bitmap;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.io.Serializable;

/**
 * The only instance field is viewId, so Java serialization of this object writes just the handle
 * number.
 */
public class UIGenericViewData implements Serializable {
    public static final String VIEW_ID = "gem.viewId";
    public static final String ACTIVITY_ID = "gem.activityId";

    /**
     * Three getters turn native ints into these constants by ordinal: 0 EISNormal, 1 EISSmall, 2
     * EISLarge. Reordering the constants changes which size a given native int selects. EISNormal,
     * at ordinal 0, is also the fallback for out-of-range ints.
     */
    public enum ItemSize {
        EISNormal,
        EISSmall,
        EISLarge
    }

    public enum TItemActions {
        IAEdit, IADelete, IAMove, IAInsert, IATap, IAUpload, IACancelUpload,
        IAMoveTo, IARename, IAPreview, IASave, IAStatusImageTap, IANoAction
    }

    public enum EButtonsPosition {
        EBPTop, EBPRight, EBPBottom, EBPLeft
    }

    /**
     * Each constant carries a distinct power of two, so several styles can share one int. For
     * example, EICSVariableHeight (1) plus EICSHighlightWhenSelected (8) gives 9, and a bitwise
     * AND with either value recovers it.
     */
    public enum ItemCellStyle {
        EICSNone(0),
        EICSVariableHeight(1),
        EICSButton(2),
        EICSWarningInfo(4),
        EICSHighlightWhenSelected(8),
        EICSPublicTransportActiveLine(16),
        EICSPublicTransportInactiveLine(32),
        EICSPublicTransportTrip(64),
        EICSImageList(128),
        EICSDashCamAd(256);

        /**
         * Set only by the constructor below, so each constant keeps one fixed value.
         */
        private int numVal;

        ItemCellStyle(int numVal) {
            this.numVal = numVal;
        }

        /**
         * Returns the flag bit for this style. It can be ANDed with the raw int from
         * getItemCellStyle to test whether that style is present.
         */
        public int getNumVal() {
            return numVal;
        }
    }

    public enum VerticalAlignment {
        ESTVATop, ESTVACenter, ESTVABottom
    }

    /**
     * getKeyboardType maps the native int straight to values()[i], so ordinals 0 (KTNormal) to 7
     * (KTUri) are the only ints it can convert. Reordering these constants changes the mapping.
     */
    public enum TKeyboardType {
        KTNormal,
        KTIntNumber,
        KTFPNumber,
        KTEMail,
        KTSearch,
        KTSearchCoordinates,
        KTPhoneNumber,
        KTUri
    }

    /**
     * getStyleType converts by ordinal, so the order of these 13 constants decides the mapping.
     * Any int outside 0..12 becomes EVSNormal.
     */
    public enum TViewStyle {
        EVSNormal, EVSMenu, EVSGrouped, EVSDialog, EVSPopover, EVSFilter, EVSRoot, EVSGroupedMap, EVSResizableList,
        EVSPermissionDescription, EVSReports, EVSNavigationMenu, EVSGroupedResized
    }

    /**
     * getType converts by ordinal: 0 is DefaultChapter and 1 is NoDataChapter. Any other int also
     * yields DefaultChapter.
     */
    public enum ChapterType {
        DefaultChapter,
        NoDataChapter
    }

    /**
     * getViewPosition converts by ordinal, and any int outside 0..4 falls back to VPCenter.
     */
    public enum TViewPosition {
        VPCenter, VPTop, VPBottom, VPLeft, VPRight
    }

    /**
     * getFieldForCurrentLocation and getFocusedField convert by ordinal, and any int outside 0..4
     * maps to EFNone.
     */
    public enum TField {
        EFNone, EFDeparture, EFDestination, EFVia1, EFVia2
    }

    /**
     * getViewOpenStyle converts by ordinal, and any int outside 0..2 maps to KVOSFromRightToLeft.
     */
    public enum TViewOpenStyle {
        KVOSFromRightToLeft, KVOSFromBottomToTop, KVOSFromLeftToRight
    }

    /**
     * Handle of the native view, passed as the first argument to each JNI call in the wrappers. It
     * is assigned only in the constructor, and its protected access lets subclasses read it.
     */
    protected long viewId;

    public long getViewId() {
        return viewId;
    }

    /**
     * Only stores the handle; no native call happens until a wrapper method runs.
     */
    public UIGenericViewData(long viewId) {
        this.viewId = viewId;
    }

    /**
     * Passes the handle to JNIReleaseMVC, the one instance (non-static) native here. viewId is not
     * cleared afterwards, so later wrapper calls still send the same number.
     */
    public void releaseMVC() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIReleaseMVC(viewId);
                // The native returns void, so the EngineCall is typed Integer and callEngine
                // returns null. The method ignores execute()'s result.
                return null;
            }
        }.execute();
    }


    /**
     * Only chapter reaches the native query; item is accepted but not forwarded. Every item in a
     * chapter therefore gets the same answer.
     */
    public Boolean hasContentImage(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasContentImage(viewId, chapter);
            }
        }.execute();
    }

    /**
     * As with hasContentImage, the answer is per chapter; item is not passed to JNIHasStatusImage.
     */
    public Boolean hasStatusImage(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasStatusImage(viewId, chapter);
            }
        }.execute();
    }

    /**
     * Unlike the two image checks above, this one forwards both chapter and item, so the answer
     * can differ from item to item.
     */
    public Boolean hasRichText(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasRichText(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Converts the native keyboard code by ordinal. There is no fallback here, unlike the
     * range-checked converters further down.
     */
    public TKeyboardType getKeyboardType() {
        return new EngineCall<TKeyboardType>() {
            @Override
            protected TKeyboardType callEngine() {
                int typeIndex = JNIGetKeyboardType(viewId);
                // values() returns a fresh array on each call, and an index below 0 or above 7
                // throws ArrayIndexOutOfBoundsException from inside callEngine.
                return TKeyboardType.values()[typeIndex];
            }
        }.execute();
    }

    public String getTitle() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                // Returns the native string as is; nothing here substitutes a default for an empty
                // title.
                return JNIGetTitle(viewId);
            }
        }.execute();
    }

    /**
     * execute() returns an Integer, and intValue() unboxes it. The caller gets a primitive int,
     * unlike most getters here, which return boxed values.
     */
    public int getNumColumns() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetNumColumns(viewId);
            }
        }.execute().intValue();
    }

    /**
     * position is forwarded as a raw int. Together with buttonIndex values in getButtonType,
     * getButtonLabel, getButtonIcon, isButtonEnabled and isButtonSelected, it picks out one
     * button.
     */
    public Integer getButtonsCount(final int position) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetButtonsCount(viewId, position);
            }
        }.execute();
    }

    /**
     * Gives the number of actions on one item. getItemActionLabel and getItemActionId take an
     * actionIndex within that count.
     */
    public Integer getItemActionsCount(final int chapter, final int item) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetItemActionsCount(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Takes an action id, not an index. A caller first turns an index into an id with
     * getItemActionId and then asks whether that id is tappable.
     */
    public Boolean hasTappableAction(final int chapter, final int item, final int actionId) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasTappableAction(viewId, chapter, item, actionId);
            }
        }.execute();
    }

    /**
     * Count of filter bar buttons. getFilterBarButtonLabel and onPushFilterBarButton then take a
     * button index within it.
     */
    public Integer getFilterBarButtonsCount() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetFilterBarButtonsCount(viewId);
            }
        }.execute();
    }

    /**
     * Returns the native int type code unconverted. The caller decides how to read it.
     */
    public Integer getButtonType(final int position, final int buttonIndex) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetButtonType(viewId, position, buttonIndex);
            }
        }.execute();
    }

    public String getButtonLabel(final int position, final int buttonIndex) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetButtonLabel(viewId, position, buttonIndex);
            }
        }.execute();
    }

    /**
     * Label for the action at actionIndex on chapter/item; actionIndex is the same index space as
     * getItemActionId uses.
     */
    public String getItemActionLabel(final int chapter, final int item, final int actionIndex) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetItemActionLabel(viewId, chapter, item, actionIndex);
            }
        }.execute();
    }

    /**
     * Turns a positional action index into the action's id. That id is what hasTappableAction
     * expects.
     */
    public Integer getItemActionId(final int chapter, final int item, final int actionIndex) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetItemActionId(viewId, chapter, item, actionIndex);
            }
        }.execute();
    }

    public String getFilterBarButtonLabel(final int buttonIndex) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFilterBarButtonLabel(viewId, buttonIndex);
            }
        }.execute();
    }

    /**
     * Number of chapters. Most chapter-level getters below take a chapter argument in the same
     * space.
     */
    public Integer getChaptersCount() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetChaptersCount(viewId);
            }
        }.execute();
    }

    public String getChapterTitle(final int chapter) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetChapterTitle(viewId, chapter);
            }
        }.execute();
    }

    /**
     * Range-checks the native int before indexing, so a bad value falls back instead of throwing.
     * For example, 2 gives EISLarge, while 5 or -1 give EISNormal.
     */
    public ItemSize getChapterItemSize(final int chapter) {
        return new EngineCall<ItemSize>() {
            @Override
            protected ItemSize callEngine() {
                int sizeIndex = JNIGetChapterItemSize(viewId, chapter);
                // Writing <= length - 1 is the same as < length; with three constants, only 0, 1
                // and 2 pass.
                if (sizeIndex >= 0 && sizeIndex <= ItemSize.values().length - 1) {
                    return ItemSize.values()[sizeIndex];
                }
                return ItemSize.values()[0];
            }
        }.execute();
    }

    /**
     * Same range rule as getChapterItemSize; the fallback is named EISNormal directly, which is
     * also values()[0].
     */
    public ItemSize getChapterContentImageSize(final int chapter) {
        return new EngineCall<ItemSize>() {
            @Override
            protected ItemSize callEngine() {
                int sizeIndex = JNIGetChapterContentImageSize(viewId, chapter);
                if (sizeIndex >= 0 && sizeIndex < ItemSize.values().length) {
                    return ItemSize.values()[sizeIndex];
                }
                return ItemSize.EISNormal;
            }
        }.execute();
    }

    /**
     * Converts the chapter's status image size the same way as the content image size: 0..2 map by
     * ordinal, anything else gives EISNormal.
     */
    public ItemSize getChapterStatusImageSize(final int chapter) {
        return new EngineCall<ItemSize>() {
            @Override
            protected ItemSize callEngine() {
                int sizeIndex = JNIGetChapterStatusImageSize(viewId, chapter);
                if (sizeIndex >= 0 && sizeIndex < ItemSize.values().length) {
                    return ItemSize.values()[sizeIndex];
                }
                return ItemSize.EISNormal;
            }
        }.execute();
    }

    /**
     * Item count of one chapter. The item arguments of the per-item getters are indexes within it.
     */
    public Integer getItemsCount(final int chapter) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetItemsCount(viewId, chapter);
            }
        }.execute();
    }

    public String getSimpleText(final int chapter, final int item) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetSimpleText(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Reports per item whether its simple text may be edited. Edits go back through
     * didChangeItemTextValue.
     */
    public Boolean simpleTextCanBeEdited(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNISimpleTextCanBeEdited(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Per-item status text. Its presence check, hasSimpleStatusText, is chapter-wide.
     */
    public String getSimpleStatusText(final int chapter, final int item) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetSimpleStatusText(viewId, chapter, item);
            }
        }.execute();
    }

    public String getDetailedStatusText(final int chapter, final int item) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetDetailedStatusText(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Both chapter and item are ignored; JNIGetNoDataSimpleText takes only the handle, so every
     * call on one view asks for the same text.
     */
    public String getNoDataSimpleText(final int chapter, final int item) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetNoDataSimpleText(viewId);
            }
        }.execute();
    }

    /**
     * Per-item detailed text. Wrapping and color come from allowDetailedTextWrapping,
     * detailedTextHasCustomColor and getDetailedTextCustomColor.
     */
    public String getDetailedText(final int chapter, final int item) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetDetailedText(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Per-item description text. Wrapping is controlled separately by
     * allowDescriptionTextWrapping.
     */
    public String getDescriptionText(final int chapter, final int item) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetDescriptionText(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Like getNoDataSimpleText, this ignores chapter and item and asks only by handle.
     */
    public String getNoDataDetailedText(final int chapter, final int item) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetNoDataDetailedText(viewId);
            }
        }.execute();
    }

    /**
     * The native float is boxed to Float by callEngine. itemHasProgress tells whether the item has
     * a progress value at all.
     */
    public Float getProgressValue(final int chapter, final int item) {
        return new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetProgressValue(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Checked state of the item. isSelected and isEnabled are separate native queries on the same
     * chapter/item pair.
     */
    public Boolean isChecked(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsChecked(viewId, chapter, item);
            }
        }.execute();
    }

    public Boolean isEnabled(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsEnabled(viewId, chapter, item);
            }
        }.execute();
    }

    public Boolean isSelected(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsSelected(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Per-item flag, unlike the view-wide flags that follow, which take only the handle.
     */
    public Boolean showSelectionWhenPressed(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIShowSelectionWhenPressed(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * View-wide: answered from the handle alone, with no chapter or item.
     */
    public Boolean supportFastScroll() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNISupportFastScroll(viewId);
            }
        }.execute();
    }

    /**
     * View-wide flag; canMoveItems is queried separately, so a view may report support for the
     * move action apart from whether items can move right now.
     */
    public Boolean supportMoveAction() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNISupportMoveAction(viewId);
            }
        }.execute();
    }

    /**
     * View-wide. A move is reported back through didChooseMoveAction.
     */
    public Boolean canMoveItems() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNICanMoveItems(viewId);
            }
        }.execute();
    }

    /**
     * Asks whether any buttons exist at this position. getButtonsCount gives how many.
     */
    public Boolean hasButtons(final int position) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasButtons(viewId, position);
            }
        }.execute();
    }

    /**
     * position and buttonIndex address one button, as in getButtonLabel.
     */
    public Boolean isButtonEnabled(final int position, final int buttonIndex) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsButtonEnabled(viewId, position, buttonIndex);
            }
        }.execute();
    }

    public Boolean isButtonSelected(final int position, final int buttonIndex) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsButtonSelected(viewId, position, buttonIndex);
            }
        }.execute();
    }

    /**
     * View-wide, separate from supportFastScroll. Fast scroll input goes back through
     * onChangeFastScrollValue.
     */
    public Boolean isFastScrollEnabled() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsFastScrollEnabled(viewId);
            }
        }.execute();
    }

    /**
     * View-wide flag read by handle only; the filter text itself comes from getFilter.
     */
    public Boolean dimListWhenFiltering() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIDimListWhenFiltering(viewId);
            }
        }.execute();
    }

    /**
     * View-wide. Filter edits go back through didChangeFilterValue.
     */
    public Boolean supportsFiltering() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNISupportsFiltering(viewId);
            }
        }.execute();
    }

    /**
     * Returns the native int array unchanged; nothing here checks its length.
     */
    public int[] getContentImagePreferedSize(final int chapter, final int item) {
        return new EngineCall<int[]>() {
            @Override
            protected int[] callEngine() {
                return JNIGetContentImagePreferedSize(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Builds the item's content image at a height fixed by the genericIcon size and a width from
     * the chapter's aspect ratio. The bitmap is then decoded from native bytes at exactly that
     * size.
     */
    public Bitmap getContentImage(final int chapter, final int item) {
        // Uses the one-argument overload, so the ratio is chapter-wide even though the image is
        // per item. The Float is unboxed in the multiplication below.
        Float aspectRatio = getContentImageAspectRatio(chapter);
        final int height = UIUtils.IconSizes.genericIcon.size;
        // The cast truncates. With a height of 40 and a ratio of 1.33, the product is 53.2 and the
        // width is 53; a ratio of 1.5 gives 60.
        final int width = (int) (height * aspectRatio);
        // The same width and height go both to the native renderer and to createBitmap, so the
        // byte buffer and the bitmap size agree.
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetContentImage(viewId, chapter, item, width, height);
            }
        }.execute(), width, height);
    }

    /**
     * Square image sized by noDataLogo. chapter and item are not forwarded, so the image is
     * view-wide.
     */
    public Bitmap getNoDataSectionImage(final int chapter, final int item) {
        final int height = UIUtils.IconSizes.noDataLogo.size;
        final int width = UIUtils.IconSizes.noDataLogo.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetNoDataSectionImage(viewId, width, height);
            }
        }.execute(), width, height);
    }

    /**
     * Scales the genericButtonIcon size by the given factor for both sides, so the icon stays
     * square.
     */
    public Bitmap getSwitchFieldsButtonIcon(final float scale) {
        // The cast truncates after scaling. A size of 24 at scale 1.5 gives 36, and at scale 1.25
        // gives 30; a scale of 0 gives 0.
        final int height = (int) (UIUtils.IconSizes.genericButtonIcon.size * scale);
        final int width = (int) (UIUtils.IconSizes.genericButtonIcon.size * scale);
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetSwitchFieldsButtonIcon(viewId, width, height);
            }
        }.execute(), width, height);
    }

    /**
     * Small square icon for one direction field, keyed by fieldId rather than chapter/item.
     */
    public Bitmap getFieldHintIcon(final int fieldId) {
        final int height = UIUtils.IconSizes.genericIconSmall.size;
        final int width = UIUtils.IconSizes.genericIconSmall.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetFieldHintIcon(viewId, fieldId, width, height);
            }
        }.execute(), width, height);
    }

    /**
     * Same size rule as getFieldHintIcon: genericIconSmall square, keyed by fieldId.
     */
    public Bitmap getExtraButtonIcon(final int fieldId) {
        final int height = UIUtils.IconSizes.genericIconSmall.size;
        final int width = UIUtils.IconSizes.genericIconSmall.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetExtraButtonIcon(viewId, fieldId, width, height);
            }
        }.execute(), width, height);
    }

    /**
     * Square icon at the actionBarIcon size for the button at position/buttonIndex.
     */
    public Bitmap getButtonIcon(final int position, final int buttonIndex) {
        final int height = UIUtils.IconSizes.actionBarIcon.size;
        final int width = UIUtils.IconSizes.actionBarIcon.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetButtonIcon(viewId, position, buttonIndex, width, height);
            }
        }.execute(), width, height);
    }

    /**
     * View-wide flag. Its current state comes from getSwitchButtonState, and a press goes back
     * through onPushSwitchButton.
     */
    public Boolean hasSwitchButton() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasSwitchButton(viewId);
            }
        }.execute();
    }

    /**
     * Keyed by fieldId, the same id space as getFieldText, getFieldHint and onFocusField.
     */
    public Boolean hasItem(final int fieldId) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasItem(viewId, fieldId);
            }
        }.execute();
    }

    /**
     * Whether the field has an extra button. Its icon, enabled state and press come from
     * getExtraButtonIcon, isExtraButtonEnabled and onPushExtraButton.
     */
    public Boolean hasExtraButton(final int fieldId) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasExtraButton(viewId, fieldId);
            }
        }.execute();
    }

    public Boolean isDirectionsFieldEnabled(final int fieldId) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsDirectionsFieldEnabled(viewId, fieldId);
            }
        }.execute();
    }

    public Boolean isExtraButtonEnabled(final int fieldId) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsExtraButtonEnabled(viewId, fieldId);
            }
        }.execute();
    }

    /**
     * Current on/off state. It can be passed to getSwitchButtonIconForState to get the matching
     * icon.
     */
    public Boolean getSwitchButtonState() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIGetSwitchButtonState(viewId);
            }
        }.execute();
    }

    /**
     * The icon depends on the state argument, not on the stored state. The caller passes true or
     * false to get either image at actionBarIcon size.
     */
    public Bitmap getSwitchButtonIconForState(final boolean state) {
        final int height = UIUtils.IconSizes.actionBarIcon.size;
        final int width = UIUtils.IconSizes.actionBarIcon.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetSwitchButtonIconForState(viewId, state, width, height);
            }
        }.execute(), width, height);
    }

    /**
     * Square image at the genericStatusIcon size. hasStatusImage answers per chapter, while this
     * call passes chapter and item.
     */
    public Bitmap getStatusImage(final int chapter, final int item) {
        final int width = UIUtils.IconSizes.genericStatusIcon.size;
        final int height = UIUtils.IconSizes.genericStatusIcon.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetStatusImage(viewId, chapter, item, width, height);
            }
        }.execute(), width, height);
    }

    /**
     * Converts the chapter type by ordinal with a range check. For example, 1 gives NoDataChapter,
     * while 2 or -1 give DefaultChapter.
     */
    public ChapterType getType(final int chapter) {
        return new EngineCall<ChapterType>() {
            @Override
            protected ChapterType callEngine() {
                int typeIndex = JNIGetChapterType(viewId, chapter);
                if (typeIndex >= 0 && typeIndex <= ChapterType.values().length - 1) {
                    return ChapterType.values()[typeIndex];
                }
                return ChapterType.values()[0];
            }
        }.execute();
    }

    /**
     * Converts the view style by ordinal, with EVSNormal for anything outside 0..12.
     */
    public TViewStyle getStyleType() {
        return new EngineCall<TViewStyle>() {
            @Override
            protected TViewStyle callEngine() {
                int typeIndex = JNIGetStyleType(viewId);
                // The raw index is logged before the range check, so an out-of-range value still
                // shows up in the debug log even though EVSNormal is returned.
                GEMLog.debug(this, "JNIGetStyleType: typeIndex = " + typeIndex);
                if (typeIndex >= 0 && typeIndex <= TViewStyle.values().length - 1) {
                    return TViewStyle.values()[typeIndex];
                }
                return TViewStyle.values()[0];
            }
        }.execute();
    }

    /**
     * Same pattern as getStyleType: log the raw index, then map 0..4 by ordinal or fall back to
     * VPCenter.
     */
    public TViewPosition getViewPosition() {
        return new EngineCall<TViewPosition>() {
            @Override
            protected TViewPosition callEngine() {
                int positionIndex = JNIGetViewPosition(viewId);
                GEMLog.debug(this, "JNIGetViewPosition: positionIndex = " + positionIndex);
                if (positionIndex >= 0 && positionIndex <= TViewPosition.values().length - 1) {
                    return TViewPosition.values()[positionIndex];
                }
                return TViewPosition.values()[0];
            }
        }.execute();
    }

    public TViewOpenStyle getViewOpenStyle() {
        return new EngineCall<TViewOpenStyle>() {
            @Override
            protected TViewOpenStyle callEngine() {
                int openStyle = JNIGetViewOpenStyle(viewId);
                GEMLog.debug(this, "UIGenericViewData.getViewOpenStyle(): openStyle = " + openStyle);
                // Written as < length rather than <= length - 1, but the accepted range is the
                // same: 0, 1 or 2.
                if (openStyle >= 0 && openStyle < TViewOpenStyle.values().length) {
                    return TViewOpenStyle.values()[openStyle];
                }
                return TViewOpenStyle.values()[0];
            }
        }.execute();
    }

    /**
     * Unboxes with intValue(), so callers get a primitive int. This count sits beside canMoveItems
     * and didChooseMoveAction.
     */
    public int getNonMovableItemsCount() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetNonMovableItemsCount(viewId);
            }
        }.execute().intValue();
    }

    public Boolean isExpandable() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                // The ternary returns the cached Boolean.TRUE or Boolean.FALSE, which is what
                // autoboxing the primitive would give anyway.
                return JNIIsExpandable(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    /**
     * Per-item check that tells whether getProgressValue applies. hasProgress asks the same
     * question for a whole chapter.
     */
    public Boolean itemHasProgress(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIItemHasProgress(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Chapter-wide ratio as a boxed Float. getContentImage and getChapterStatusImage both call
     * this overload to derive a width.
     */
    public Float getContentImageAspectRatio(final int chapter) {
        return new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetContentImageAspectRatio(viewId, chapter);
            }
        }.execute();
    }

    /**
     * Per chapter: whether items' content images use differing ratios. If so, the two-argument
     * overload gives the ratio at one index.
     */
    public boolean hasDifferentAspectRatioForContentImages(final int chapter) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasDifferentAspectRatioForContentImages(viewId, chapter);
            }
        }.execute().booleanValue();
    }

    /**
     * Overload with an image index, returning a primitive float through floatValue(). A call with
     * one int resolves to the Float overload above.
     */
    public float getContentImageAspectRatio(final int chapter, final int index) {
        return new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetContentImgAspectRatio(viewId, chapter, index);
            }
        }.execute().floatValue();
    }

    /**
     * Returns the native type code of an item's status value. The three getViewStatusValueAs*
     * methods read that same chapter/item value as int, boolean or string.
     */
    public Integer getStatusValueType(final int chapter, final int item) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetStatusValueType(viewId, chapter, item);
            }
        }.execute();
    }

    public Integer getViewStatusValueAsInt(final int chapter, final int item) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetViewStatusValueAsInt(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * A change to this boolean goes back through onViewStatusBooleanValueChanged with the same
     * chapter and item.
     */
    public Boolean getViewStatusValueAsBoolean(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIGetViewStatusValueAsBoolean(viewId, chapter, item);
            }
        }.execute();
    }

    public String getViewStatusValueAsString(final int chapter, final int item) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetViewStatusValueAsString(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Hint for one field, keyed by the same fieldId as getFieldText.
     */
    public String getFieldHint(final int fieldId) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFieldHint(viewId, fieldId);
            }
        }.execute();
    }

    /**
     * Current text of a field. Edits go back through onChangeFieldValue with the same fieldId.
     */
    public String getFieldText(final int fieldId) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFieldText(viewId, fieldId);
            }
        }.execute();
    }

    /**
     * View-wide text. getFieldForCurrentLocation tells which field it belongs to.
     */
    public String getCurrentLocationText() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetCurrentLocationText(viewId);
            }
        }.execute();
    }

    /**
     * Maps 0..4 to EFNone..EFVia2 by ordinal. For example, 3 gives EFVia1, and any value outside
     * that range gives EFNone.
     */
    public TField getFieldForCurrentLocation() {
        return new EngineCall<TField>() {
            @Override
            protected TField callEngine() {
                int fieldIndex = JNIGetFieldForCurrentLocation(viewId);
                if (fieldIndex >= 0 && fieldIndex <= TField.values().length - 1) {
                    return TField.values()[fieldIndex];
                }
                return TField.values()[0];
            }
        }.execute();
    }

    /**
     * Same conversion as getFieldForCurrentLocation, so a field index of -1 or 5 both come back as
     * EFNone.
     */
    public TField getFocusedField() {
        return new EngineCall<TField>() {
            @Override
            protected TField callEngine() {
                int fieldIndex = JNIGetFocusedField(viewId);
                if (fieldIndex >= 0 && fieldIndex <= TField.values().length - 1) {
                    return TField.values()[fieldIndex];
                }
                return TField.values()[0];
            }
        }.execute();
    }

    public enum TGenericButtonType {
        EGBTNone, EGBTDone, EGBTSave, EGBTRoute, EGBTFavourite, EGBTBooking, EGBTDirections,
        EGBTCarPlayPan, EGBTPTLines, EGBTPTClear, EGBTPTKeepOriginal, EGBTPTEndNavigation, EGBTPTSearch, EGBTPTEdit,
        EGBTPTSelectAll, EGBTPTDeselectAll, EGBTPTTrash, EGBTAddRoadblock, EGBTSoundOff, EGBTSocialReports,
        EGBTEtaText, EGBTEtaUnit, EGBTRttText, EGBTRttUnit, EGBTDistanceText, EGBTDistanceUnit, EGBTPTCancel
    }

    public enum THeaderButtonsAlignment {
        EHBALeft, EHBAJustify
    }

    public enum FeatureID {
        Maps,
        Voices,
        Cars,
        Licenses,
        ColourSchemes,
        SearchAddress,
        Help,
        Show,
        Menu,
        Shortcuts,
        RouteDescription,
        Search,
        LocationDetails,
        Directions,
        SearchCoordinates,
        SearchPOIs,
        History,
        SearchAlongRoute,
        TrafficEvents,
        TrafficInfo,
        TrafficLicenses,
    }

    public enum THeaderType {
        EHTUnknown, EHTButtonsArray, EHTPublicTransportBar, EHTLocationDetails, EHTUpdateMaps, EHTSocialEventMessage,
        EHTNavigationMenuDefault, EHTNavigationMenuSearchOptions, EHTNavigationMenuSearchResults
    }

    public enum TFooterType {
        EFTUnknown, EFTSocialEventMessage, EFTTextDescription
    }

    // JNI Methods

    public static native int JNIGetDetailedTextCustomColor(long viewId, int chapter, int item);

    /**
     * The natives take the view handle first and then the chapter/item or index arguments. Color
     * getters return int, and image getters take the requested width and height and return a byte
     * array.
     */
    public static native boolean JNISimpleTextHasCustomForegroundColor(long viewId, int chapter, int item);

    public static native int JNIGetSimpleTextCustomForegroundColor(long viewId, int chapter, int item);

    public static native boolean JNISimpleTextHasCustomBackgroundColor(long viewId, int chapter, int item);

    public static native int JNIGetSimpleTextCustomBackgroundColor(long viewId, int chapter, int item);

    public static native boolean JNIDimListWhenFiltering(long viewId);

    public static native boolean JNISupportsFiltering(long viewId);

    public static native float JNIGetContentImageAspectRatio(long viewId, int chapter);

    public static native int[] JNIGetContentImagePreferedSize(long viewId, int chapter, int item);

    public static native float JNIGetContentImgAspectRatio(long viewId, int chapter, int index);

    public static native int JNIGetContentImagesCount(long viewId, int chapter, int item);

    /**
     * Takes an image index inside one item plus the target pixel size, in the same shape as
     * JNIGetContentImage with the index added.
     */
    public static native byte[] JNIGetContentImageAtIndex(long viewId, int chapter, int item, int index, int width, int height);

    public static native boolean JNIEditModeIsEnabled(long viewId);

    public static native boolean JNIHasContentImage(long viewId, int chapter);

    public static native byte[] JNIGetContentImage(long viewId, int chapter, int item, int width, int height);

    public static native byte[] JNIGetNoDataSectionImage(long viewId, int width, int height);

    public static native String JNIGetFieldHint(long viewId, int fieldId);

    public static native String JNIGetFieldText(long viewId, int fieldId);

    public static native String JNIGetCurrentLocationText(long viewId);

    public static native int JNIGetFieldForCurrentLocation(long viewId);

    public static native int JNIGetFocusedField(long viewId);

    public static native boolean JNIIsDirectionsFieldEnabled(long viewId, int fieldId);

    public static native byte[] JNIGetSwitchFieldsButtonIcon(long viewId, int width, int height);

    public static native byte[] JNIGetFieldHintIcon(long viewId, int fieldId, int width, int height);

    public static native boolean JNIHasItem(long viewId, int fieldId);

    public static native boolean JNIHasExtraButton(long viewId, int fieldId);

    public static native byte[] JNIGetExtraButtonIcon(long viewId, int fieldId, int width, int height);

    public static native boolean JNIIsExtraButtonEnabled(long viewId, int fieldId);

    public static native boolean JNIIsCheckBoxSelected(long viewId, int chapter, int item);

    public static native boolean JNIAlwaysShowChapter(long viewId);

    public static native boolean JNIHasDifferentAspectRatioForContentImages(long viewId, int chapter);

    public static native boolean JNIHasSwitchButton(long viewId);

    public static native boolean JNIGetSwitchButtonState(long viewId);

    public static native byte[] JNIGetSwitchButtonIconForState(long viewId, boolean state, int width, int height);

    public static native boolean JNIDetailedTextHasCustomColor(long viewId, int chapter, int item);

    public static native boolean JNISimpleTextCanBeEdited(long viewId, int chapter, int item);

    public static native String JNIGetChapterTitle(long viewId, int chapter);

    public static native int JNIGetItemsCount(long viewId, int chapter);

    public static native byte[] JNIGetStatusImage(long viewId, int chapter, int item, int width, int height);

    public static native byte[] JNIGetChapterStatusImage(long viewId, int chapter, int width, int height);

    public static native String JNIGetSimpleText(long viewId, int chapter, int item);

    public static native boolean JNIHasRichText(long viewId, int chapter, int item);

    public static native boolean JNIHasSimpleStatusText(long viewId, int chapter);

    public static native boolean JNIHasDetailedStatusText(long viewId, int chapter);

    public static native boolean JNIIsChecked(long viewId, int chapter, int item);

    public static native boolean JNIIsEnabled(long viewId, int chapter, int item);

    public static native boolean JNIIsSelected(long viewId, int chapter, int item);

    public static native boolean JNIItemsCanBeSelected(long viewId);

    public static native boolean JNIShowSelectionWhenPressed(long viewId, int chapter, int item);

    public static native boolean JNISupportFastScroll(long viewId);

    public static native boolean JNISupportMoveAction(long viewId);

    public static native boolean JNICanMoveItems(long viewId);

    public static native boolean JNIHasButtons(long viewId, int position);

    public static native String JNIGetButtonLabel(long viewId, int position, int buttonIndex);

    public static native boolean JNIIsButtonEnabled(long viewId, int position, int buttonIndex);

    public static native boolean JNIIsButtonSelected(long viewId, int position, int buttonIndex);

    public static native String JNIGetSimpleStatusText(long viewId, int chapter, int item);

    public static native byte[] JNIGetButtonIcon(long viewId, int position, int buttonIndex, int width, int height);

    public static native int JNIGetNumColumns(long viewId);

    public static native int JNIGetChapterContentImageSize(long viewId, int chapter);

    public static native int JNIGetChapterStatusImageSize(long viewId, int chapter);

    public static native int JNIGetChapterItemSize(long viewId, int chapter);

    public static native String JNIGetDescriptionText(long viewId, int chapter, int item);

    public static native boolean JNIAllowDescriptionTextWrapping(long viewId, int chapter, int item);

    public static native String JNIGetDetailedText(long viewId, int chapter, int item);

    public static native boolean JNIAllowDetailedTextWrapping(long viewId, int chapter, int item);

    public static native String JNIGetDetailedStatusText(long viewId, int chapter, int item);

    public static native int JNIGetStatusValueType(long viewId, int chapter, int item);

    public static native int JNIGetViewStatusValueAsInt(long viewId, int chapter, int item);

    public static native boolean JNIGetViewStatusValueAsBoolean(long viewId, int chapter, int item);

    public static native String JNIGetViewStatusValueAsString(long viewId, int chapter, int item);

    public static native String JNIGetNoDataDetailedText(long viewId);

    public static native int JNIGetItemStyle(long viewId, int chapter, int item);

    public static native float JNIGetProgressValue(long viewId, int chapter, int item);

    public static native int JNIGetKeyboardType(long viewId);

    public static native String JNIGetTitle(long viewId);

    public static native int JNIGetChaptersCount(long viewId);

    public static native int JNIGetButtonsCount(long viewId, int position);

    public static native int JNIGetFilterBarButtonsCount(long viewId);

    public static native int JNIGetButtonType(long viewId, int position, int buttonIndex);

    public static native String JNIGetFilterBarButtonLabel(long viewId, int buttonIndex);

    public static native boolean JNIHasProgress(long viewId, int chapter);

    public static native boolean JNIIsChapterExpanded(long viewId, int chapter);

    public static native String JNIGetNoDataSimpleText(long viewId);

    public static native String JNIGetFilterHint(long viewId);

    public static native String JNIGetFilter(long viewId);

    public static native boolean JNIHasStatusImage(long viewId, int chapter);

    public static native int JNIGetFilterIconId(long viewId);

    public static native boolean JNIHasCompactTitle(long viewId);

    /**
     * Returns nothing. The Java wrapper didChangeFilterValue posts it through
     * AppUtils.postOnEngineThread instead of EngineCall.
     */
    public static native void JNIDidChangeFilterValue(long viewId, String filter);

    /**
     * Takes a text prefix and returns an int, which onChangeFastScrollValue boxes and hands back
     * to the caller.
     */
    public static native int JNIOnChangeFastScrollValue(long viewId, String scrollChar);

    public static native boolean JNIIsFastScrollEnabled(long viewId);

    public static native void JNIOnFocusField(long viewId, int fieldId);

    public static native boolean JNICanMoveToNextField(long viewId);

    public static native int JNIGetItemActionsCount(long viewId, int chapter, int item);

    public static native String JNIGetItemActionLabel(long viewId, int chapter, int item, int actionIndex);

    public static native int JNIGetItemActionId(long viewId, int chapter, int item, int actionIndex);

    public static native boolean JNIHasTappableAction(long viewId, int chapter, int item, int actionId);

    public static native boolean JNIOnPushKeyboardSubmitButton(long viewId);

    public static native int JNIGetChapterType(long viewId, int chapter);

    public static native int JNIGetStyleType(long viewId);

    public static native int JNIGetViewPosition(long viewId);

    public static native int JNIGetNonMovableItemsCount(long viewId);

    public static native boolean JNIIsExpandable(long viewId);

    public static native boolean JNIIsBounded(long viewId, int chapter, int item);

    public static native boolean JNIItemHasProgress(long viewId, int chapter, int item);

    public static native void JNIOnTap(long viewId, int chapter, int item);

    public static native void JNIOnSelect(long viewId, int chapter, int item);

    public static native void JNIOnDeselect(long viewId, int chapter, int item);

    public static native void JNIOnChangeFieldValue(long viewId, int fieldId, String fieldValue);

    public static native void JNIDidChooseAction(long viewId, int chapter, int item, int actionIndex);

    /**
     * Gets both the source and the destination chapter/item of a move, in that order, from
     * didChooseMoveAction.
     */
    public static native void JNIDidChooseMoveAction(long viewId, int startChapter, int startItem, int destinationChapter, int destinationItem);

    public static native void JNIOnPushFilterBarButton(long viewId, int buttonIndex);

    public static native void JNIDidTapContentImageView(long viewId, int chapter, int item, int index);

    public static native void JNIOnPushSwitchFieldsButton(long viewId);

    public static native void JNIOnPushSwitchButton(long viewId);

    public static native void JNIOnPushButton(long viewId, int position, int buttonIndex);

    public static native void JNIOnPushExtraButton(long viewId, int fieldId);

    public static native void JNIOnDelete(long viewId, int chapter, int item);

    public static native void JNIOnViewStatusBooleanValueChanged(long viewId, int chapter, int item, boolean value);

    public static native void JNIDidTapFilter(long viewId);

    public static native int JNIGetSelectedContentImageIndex(long viewId, int chapter, int item);

    public static native void JNIDidChangeItemTextValue(long viewId, int chapter, int item, String value);

    public static native void jniNotifyCloseView(long viewId);

    public static native boolean jniOnHardwareButtonPressed(long viewId, int keyCode);

    public static native boolean JNIHasReachedText(long viewId, int chapter, int item);

    public static native int JNIGetSimpleTextVerticalAlignment(long viewId, int chapter, int item);

    public static native boolean JNIAllowSimpleTextWrapping(long viewId, int chapter, int item);


    public static native boolean JNIHasSimpleText(long viewId, int chapter);

    public static native boolean JNIHasDetailedText(long viewId, int chapter);

    public static native boolean JNIHasDescriptionText(long viewId, int chapter);

    // Header / footer

    public static native boolean JNIHasHeader(long viewId);

    public static native boolean JNIHeaderHasPTInfo(long viewId);

    public static native long JNIGetHeaderPTInfoId(long viewId);

    public static native int JNIGetHeaderType(long viewId);

    public static native String JNIGetHeaderTitle(long viewId);

    public static native String JNIGetHeaderLogoPath(long viewId);

    public static native boolean JNIHeaderHasStatusImage(long viewId);

    public static native byte[] JNIGetHeaderStatusImg(long viewId, int width, int height);

    public static native int JNIGetHeaderDescriptionLinesCount(long viewId);

    public static native String JNIGetHeaderDescriptionLine(long viewId, int index);

    public static native boolean JNIHeaderHasProgress(long viewId);

    public static native float JNIGetHeaderProgressValue(long viewId);

    public static native boolean JNIHeaderHasButtons(long viewId);

    public static native int JNIGetHeaderButtonsCount(long viewId);

    public static native int JNIGetHeaderButtonsAlignment(long viewId);

    public static native String JNIGetHeaderButtonLabel(long viewId, int index);

    public static native boolean JNIHeaderButtonLabelHasBackgroundColor(long viewId, int index);

    public static native boolean JNIHeaderButtonLabelHasForegroundColor(long viewId, int index);

    public static native int JNIGetHeaderButtonLabelBackgroundColor(long viewId, int index);

    public static native int JNIGetHeaderButtonLabelForegroundColor(long viewId, int index);

    public static native int JNIGetHeaderButtonContentButtonsCount(long viewId, int index);

    public static native String JNIGetHeaderButtonContentButtonLabel(long viewId, int index, int contentButtonIndex);

    public static native boolean JNIHeaderButtonContentButtonLabelHasBackgroundColor(long viewId, int index, int contentButtonIndex);

    public static native boolean JNIHeaderButtonContentButtonLabelHasForegroundColor(long viewId, int index, int contentButtonIndex);

    public static native int JNIGetHeaderButtonContentLabelBackgroundColor(long viewId, int index, int contentButtonIndex);

    public static native int JNIGetHeaderButtonContentButtonLabelForegroundColor(long viewId, int index, int contentButtonIndex);

    public static native byte[] JNIGetHeaderButtonContentButtonImage(long viewId, int index, int contentButtonIndex, int width, int height);

    public static native float JNIGetHeaderButtonContentButtonImageAspectRatio(long viewId, int index, int contentButtonIndex);

    public static native int JNIGetHeaderButtonContentButtonType(long viewId, int index, int contentButtonIndex);

    public static native boolean JNIHeaderButtonContentButtonIsEnabled(long viewId, int index, int contentButtonIndex);

    public static native byte[] JNIGetHeaderButtonImage(long viewId, int index, int width, int height);

    public static native float JNIGetHeaderButtonImageAspectRatio(long viewId, int index);

    public static native int JNIGetHeaderButtonType(long viewId, int index);

    public static native boolean JNIHeaderButtonIsEnabled(long viewId, int index);

    public static native boolean JNIHeaderHasOverviewInfo(long viewId);

    public static native int JNIGetHeaderOverviewImagesCount(long viewId);

    public static native int JNIGetHeaderOverviewImageHeight(long viewId);

    public static native String JNIGetHeaderOverviewTitle(long viewId);

    public static native String JNIGetHeaderOverviewDescription(long viewId);

    public static native String JNIGetHeaderOverviewURL(long viewId);

    /**
     * The image size is passed as a CachedViewData.TImageSize enum instead of width and height.
     */
    public static native byte[] JNIGetHeaderOverviewImage(long viewId, int index, CachedViewData.TImageSize imageSize);

    public static native void JNIRequestHeaderOverviewImages(long viewId, int count);

    public static native void JNIDidTapTapHeaderLogo(long viewId);

    public static native void JNIDidTapTapHeaderButton(long viewId, int index);

    public static native void JNIDidTapHeaderOverviewLink(long viewId);

    public static native void JNIDidTapHeaderOverviewImage(long viewId, int index);

    /**
     * The only native here without static; it is called on this instance from releaseMVC.
     */
    public native void JNIReleaseMVC(long viewId);

    public static native boolean JNIHasPTBar(long viewId);

    public static native boolean JNIIsGrid(long viewId);

    public static native byte[] JNIGetPTBarLeftIcon(long viewId, int width, int height);

    public static native byte[] JNIGetPTBarRightIcon(long viewId, int width, int height);

    public static native String JNIGetPTBarDescriptionText(long viewId);

    public static native void JNIOnPushPTBarLeftButton(long viewId);

    public static native void JNIOnPushPTBarRightButton(long viewId);

    public static native boolean JNIHasFooter(long viewId);

    public static native int JNIGetFooterType(long viewId);

    public static native int JNIGetFooterDescriptionLinesCount(long viewId);

    public static native String JNIGetFooterDescriptionLine(long viewId, int index);

    public static native boolean JNIIsChapterClickable(long viewId, int chapterId);

    public static native boolean JNIChapterHasStatusIcon(long viewId, int chapterId);

    public static native void JNIDidTapChapter(long viewId, int chapterId);

    public static native void JNIDidCreateView(long viewId);

    public static native void JNIDidStartViewResize(long viewId, int size);

    public static native void JNIDidCompleteViewResize(long viewId, int size);

    public static native void JNIDidUpdateViewLayout(long viewId);

    public static native int JNIGetViewOpenStyle(long viewId);

    /**
     * The range natives address a value by chapter and row. Their Java wrappers name these group
     * and row.
     */
    public static native String JniGetFormattedLowerBoundValue(long viewId, int chapter, int row);

    public static native String JniGetFormattedValue(long viewId, int chapter, int row);

    public static native String JniGetFormattedUpperBoundValue(long viewId, int chapter, int row);

    /**
     * The AsInt and AsReal variants format a caller-supplied value rather than the stored one.
     */
    public static native String JniGetFormattedValueAsInt(long viewId, int chapter, int row, int value);

    public static native String JniGetFormattedValueAsReal(long viewId, int chapter, int row, double value);

    public static native String JniGetLowerBoundValueAsString(long viewId, int chapter, int row);

    public static native String JniGetUpperBoundValueAsString(long viewId, int chapter, int row);

    public static native String JniGetIterationStepAsString(long viewId, int chapter, int row);

    public static native String JniGetValueDescription(long viewId, int chapter, int row);

    public static native void JniDidChangeValueAsInt(long viewId, int chapter, int row, int value);

    public static native void JniDidChangeValueAsReal(long viewId, int chapter, int row, double value);


    /**
     * Only chapter is forwarded, so every item in a chapter shares the same answer.
     */
    public Boolean hasSimpleStatusText(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasSimpleStatusText(viewId, chapter);
            }
        }.execute();
    }

    /**
     * Like hasSimpleStatusText, item is accepted but only chapter reaches
     * JNIHasDetailedStatusText.
     */
    public Boolean hasDetailedStatusText(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasDetailedStatusText(viewId, chapter);
            }
        }.execute();
    }

    /**
     * Sends the fast scroll prefix and returns the native int from JNIOnChangeFastScrollValue,
     * boxed in an Integer.
     */
    public Integer onChangeFastScrollValue(final String prefix) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIOnChangeFastScrollValue(viewId, prefix);
            }
        }.execute();
    }

    /**
     * Posts a lambda that captures viewId and filter to AppUtils.postOnEngineThread. Unlike the
     * EngineCall methods, nothing waits here for a result.
     */
    public void didChangeFilterValue(final String filter) {
        AppUtils.postOnEngineThread(() -> JNIDidChangeFilterValue(viewId, filter));
    }

    /**
     * Sends the new text for fieldId; callEngine returns null because the native is void.
     */
    public void onChangeFieldValue(final int fieldId, final String fieldValue) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnChangeFieldValue(viewId, fieldId, fieldValue);
                return null;
            }
        }.execute();
    }

    /**
     * Tells the native side which field has focus, using the same fieldId as getFieldText.
     */
    public void onFocusField(final int fieldId) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnFocusField(viewId, fieldId);
                return null;
            }
        }.execute();
    }

    /**
     * Per-item flag read before the lower and upper bound getters below, which use the same
     * chapter/item pair under the names group and row.
     */
    public Boolean isBounded(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsBounded(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * group and row are passed into the native's chapter and row slots.
     */
    public String getFormattedLowerBoundValue(final int group, final int row) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedLowerBoundValue(viewId, group, row);
            }
        }.execute();
    }

    /**
     * With no value argument, formats the stored value.
     */
    public String getFormattedValue(final int group, final int row) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedValue(viewId, group, row);
            }
        }.execute();
    }

    /**
     * Overload choice follows the static type of progress: getFormattedValue(0, 2, 5) picks this
     * int form, and getFormattedValue(0, 2, 5.0) picks the double form below.
     */
    public String getFormattedValue(final int group, final int row, final int progress) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedValueAsInt(viewId, group, row, progress);
            }
        }.execute();
    }

    /**
     * double variant; the value reaches JniGetFormattedValueAsReal unchanged.
     */
    public String getFormattedValue(final int group, final int row, final double progress) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedValueAsReal(viewId, group, row, progress);
            }
        }.execute();
    }

    public String getFormattedUpperBoundValue(final int group, final int row) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedUpperBoundValue(viewId, group, row);
            }
        }.execute();
    }

    /**
     * Unlike getFormattedLowerBoundValue, this calls JniGetLowerBoundValueAsString, a separate
     * native.
     */
    public String getLowerBoundValueAsString(final int group, final int row) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetLowerBoundValueAsString(viewId, group, row);
            }
        }.execute();
    }

    public String getUpperBoundValueAsString(final int group, final int row) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetUpperBoundValueAsString(viewId, group, row);
            }
        }.execute();
    }

    /**
     * Step between values for this group/row, returned as a string.
     */
    public String getIterationStepAsString(final int group, final int row) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetIterationStepAsString(viewId, group, row);
            }
        }.execute();
    }

    public String getValueDescription(final int group, final int row) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetValueDescription(viewId, group, row);
            }
        }.execute();
    }

    /**
     * callEngine always returns true once the native call comes back, and execute()'s Boolean is
     * unboxed with booleanValue().
     */
    public boolean didChangeValue(final int group, final int row, final int newValue) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                JniDidChangeValueAsInt(viewId, group, row, newValue);
                return true;
            }
        }.execute().booleanValue();
    }

    /**
     * Same as the int overload; a double newValue selects this one and JniDidChangeValueAsReal.
     */
    public boolean didChangeValue(final int group, final int row, final double newValue) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                JniDidChangeValueAsReal(viewId, group, row, newValue);
                return true;
            }
        }.execute().booleanValue();
    }

    /**
     * Reports a tap on chapter/item; callEngine returns null and the result is ignored.
     */
    public void onTap(final int chapter, final int item) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnTap(viewId, chapter, item);
                return null;
            }
        }.execute();
    }

    /**
     * Typed Void rather than Integer, but the effect is the same: the native returns nothing and
     * callEngine returns null.
     */
    public void onSelect(final int chapter, final int item) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                JNIOnSelect(viewId, chapter, item);
                return null;
            }
        }.execute();
    }

    public void onDeselect(final int chapter, final int item) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                JNIOnDeselect(viewId, chapter, item);
                return null;
            }
        }.execute();
    }

    /**
     * index selects one content image inside the item, matching the index of
     * getContentImageAspectRatio(chapter, index).
     */
    public void didTapContentImageView(final int chapter, final int item, final int index) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapContentImageView(viewId, chapter, item, index);
                return null;
            }
        }.execute();
    }

    /**
     * The parameter named id is forwarded into the native's buttonIndex slot, so callers pass the
     * button's index at that position.
     */
    public void onPushButton(final int position, final int id) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushButton(viewId, position, id);
                return null;
            }
        }.execute();
    }

    /**
     * View-wide push with the handle as the only argument; callEngine returns null.
     */
    public void onPushSwitchFieldsButton() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushSwitchFieldsButton(viewId);
                return null;
            }
        }.execute();
    }

    public void onPushSwitchButton() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushSwitchButton(viewId);
                return null;
            }
        }.execute();
    }

    /**
     * Push on a field's extra button, keyed by fieldId like hasExtraButton.
     */
    public void onPushExtraButton(final int fieldId) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushExtraButton(viewId, fieldId);
                return null;
            }
        }.execute();
    }

    /**
     * Posts the action choice through AppUtils.postOnEngineThread instead of EngineCall.
     * actionIndex is positional, as in getItemActionLabel, not the id from getItemActionId.
     */
    public void didChooseAction(final int chapter, final int item, final int actionIndex) {
        AppUtils.postOnEngineThread(new Runnable() {
            @Override
            public void run() {
                JNIDidChooseAction(viewId, chapter, item, actionIndex);
            }
        });
    }

    /**
     * Arguments keep source before destination, matching JNIDidChooseMoveAction's order.
     */
    public void didChooseMoveAction(final int sourceGroup, final int sourceRow, final int destinationGroup, final int destinationRow) {
        AppUtils.postOnEngineThread(new Runnable() {
            @Override
            public void run() {
                JNIDidChooseMoveAction(viewId, sourceGroup, sourceRow, destinationGroup, destinationRow);
            }
        });
    }

    /**
     * id is passed in the buttonIndex slot of JNIOnPushFilterBarButton.
     */
    public void onPushFilterBarButton(final int id) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushFilterBarButton(viewId, id);
                return null;
            }
        }.execute();
    }

    public void didTapFilter() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapFilter(viewId);
                return null;
            }
        }.execute();
    }

    /**
     * Returns the native verdict on the submit press. If execute() yields null, the method answers
     * true.
     */
    public boolean onPushKeyboardSubmitButton() {
        Boolean result = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIOnPushKeyboardSubmitButton(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
        // The null check guards against unboxing a null Boolean into the primitive return value.
        if (result != null) {
            return result;
        }
        return true;
    }

    /**
     * Same null handling as onPushKeyboardSubmitButton: a null from execute() becomes true.
     */
    public boolean canMoveToNextField() {
        Boolean result = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNICanMoveToNextField(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
        if (result != null) {
            return result;
        }
        return true;
    }

    public void onDelete(final int chapter, final int item) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnDelete(viewId, chapter, item);
                return null;
            }
        }.execute();
    }

    /**
     * Sends the new boolean for the item, the same value read by getViewStatusValueAsBoolean.
     */
    public void onViewStatusBooleanValueChanged(final int chapter, final int item, final boolean value) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnViewStatusBooleanValueChanged(viewId, chapter, item, value);
                return null;
            }
        }.execute();
    }

    public void notifyCloseView() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(viewId);
                return null;
            }
        }.execute();
    }

    /**
     * The button code is sent as the native's keyCode. The Boolean result is whatever execute()
     * yields, with no null default here.
     */
    public Boolean onHardwareButtonPressed(final int button) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniOnHardwareButtonPressed(viewId, button) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    public Boolean hasReachedText(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasReachedText(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Chapter-level presence check; hasDetailedText and hasDescriptionText follow the same
     * chapter-only form.
     */
    public Boolean hasSimpleText(final int chapter) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasSimpleText(viewId, chapter);
            }
        }.execute();
    }

    public Boolean hasDetailedText(final int chapter) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasDetailedText(viewId, chapter);
            }
        }.execute();
    }
    
    public Boolean hasDescriptionText(final int chapter) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasDescriptionText(viewId, chapter);
            }
        }.execute();
    }

    /**
     * Chapter-wide counterpart of the per-item itemHasProgress.
     */
    public Boolean hasProgress(final int chapter) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasProgress(viewId, chapter);
            }
        }.execute();
    }

    public Boolean isChapterExpanded(final int chapter) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsChapterExpanded(viewId, chapter);
            }
        }.execute();
    }

    public String getFilterHint() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFilterHint(viewId);
            }
        }.execute();
    }

    /**
     * Current filter text. getFilterHint gives the placeholder, and didChangeFilterValue sends
     * edits.
     */
    public String getFilter() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFilter(viewId);
            }
        }.execute();
    }

    /**
     * Unboxed with intValue() into a primitive int.
     */
    public int getFilterIconId() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetFilterIconId(viewId);
            }
        }.execute().intValue();
    }

    /**
     * Returns the native style as a raw Integer. Its bits can be tested against
     * ItemCellStyle.getNumVal values, for example 9 & 8 != 0 means EICSHighlightWhenSelected is
     * set.
     */
    public Integer getItemCellStyle(final int chapter, final int item) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetItemStyle(viewId, chapter, item);
            }
        }.execute();
    }

    public Boolean isGrid() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsGrid(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    /**
     * View-wide check before using the bar's icons, text and buttons below.
     */
    public Boolean hasPTBar() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasPTBar(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    /**
     * Square icon at the genericIcon size; the right icon uses the same size.
     */
    public Bitmap getPTBarLeftIcon() {
        final int width = UIUtils.IconSizes.genericIcon.size;
        final int height = UIUtils.IconSizes.genericIcon.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetPTBarLeftIcon(viewId, width, height);
            }
        }.execute(), width, height);
    }

    public Bitmap getPTBarRightIcon() {
        final int width = UIUtils.IconSizes.genericIcon.size;
        final int height = UIUtils.IconSizes.genericIcon.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetPTBarRightIcon(viewId, width, height);
            }
        }.execute(), width, height);
    }

    public String getPTBarDescriptionText() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetPTBarDescriptionText(viewId);
            }
        }.execute();
    }

    public void onPushPTBarLeftButton() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushPTBarLeftButton(viewId);
                return null;
            }
        }.execute();
    }

    public void onPushPTBarRightButton() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushPTBarRightButton(viewId);
                return null;
            }
        }.execute();
    }

    /**
     * Chapter headers use chapterId, the same index space as chapter elsewhere. A tap goes back
     * through didTapChapter.
     */
    public Boolean isChapterClickable(final int chapterId) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsChapterClickable(viewId, chapterId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    public Boolean chapterHasStatusIcon(final int chapterId) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIChapterHasStatusIcon(viewId, chapterId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    /**
     * Width comes from the chapter-wide content image ratio, not a status-image ratio. For
     * example, height 40 with ratio 0.5 gives width 20 for both the native request and the bitmap.
     */
    public Bitmap getChapterStatusImage(final int chapterId) {
        Float aspectRatio = getContentImageAspectRatio(chapterId);
        final int height = UIUtils.IconSizes.genericIcon.size;
        final int width = (int) (height * aspectRatio);
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetChapterStatusImage(viewId, chapterId, width, height);
            }
        }.execute(), width, height);
    }

    public void didTapChapter(final int chapterId) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapChapter(viewId, chapterId);
                return null;
            }
        }.execute();
    }

    /**
     * The Boolean from execute() is auto-unboxed to the primitive return type.
     */
    public boolean hasHeader() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasHeader(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    public boolean headerHasPTInfo() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderHasPTInfo(viewId);
            }
        }.execute();
    }

    /**
     * The Long from execute() is auto-unboxed to long.
     */
    public long getHeaderPTInfoId() {
        return new EngineCall<Long>() {
            @Override
            protected Long callEngine() {
                return JNIGetHeaderPTInfoId(viewId);
            }
        }.execute();
    }

    /**
     * Returns the native header type code as a plain int; no enum conversion happens here.
     */
    public int getHeaderType() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderType(viewId);
            }
        }.execute();
    }

    public String getHeaderTitle() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderTitle(viewId);
            }
        }.execute();
    }

    public String getHeaderLogoPath() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderLogoPath(viewId);
            }
        }.execute();
    }

    public boolean headerHasStatusImage() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderHasStatusImage(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    /**
     * Requests a square image, since width is passed for both sides at the genericIcon size.
     */
    public Bitmap getHeaderStatusImg() {
        final int width = UIUtils.IconSizes.genericIcon.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetHeaderStatusImg(viewId, width, width);
            }
        }.execute(), width, width);
    }

    /**
     * Number of description lines. getHeaderDescriptionLine takes an index within it.
     */
    public int getHeaderDescriptionLinesCount() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderDescriptionLinesCount(viewId);
            }
        }.execute();
    }

    public String getHeaderDescriptionLine(final int index) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderDescriptionLine(viewId, index);
            }
        }.execute();
    }

    public boolean headerHasProgress() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderHasProgress(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    /**
     * index is accepted but not forwarded; JNIGetHeaderProgressValue takes only the handle, so the
     * result is header-wide.
     */
    public float getHeaderProgressValue(final int index) {
        return new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetHeaderProgressValue(viewId);
            }
        }.execute();
    }

    public boolean headerHasButtons() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderHasButtons(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        }.execute();
    }

    /**
     * Header buttons are addressed by index. Each may hold content buttons counted by
     * getHeaderButtonContentButtonsCount.
     */
    public int getHeaderButtonsCount() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonsCount(viewId);
            }
        }.execute();
    }

    /**
     * Returns the alignment code as a plain int without converting it to THeaderButtonsAlignment.
     */
    public int getHeaderButtonsAlignment() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonsAlignment(viewId);
            }
        }.execute();
    }

    public String getHeaderButtonLabel(final int index) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderButtonLabel(viewId, index);
            }
        }.execute();
    }

    /**
     * Check this before calling getHeaderButtonLabelBackgroundColor for the same index; the color
     * getter returns an int either way.
     */
    public boolean headerButtonLabelHasBackgroundColor(final int index) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderButtonLabelHasBackgroundColor(viewId, index);
            }
        }.execute();
    }

    public boolean headerButtonLabelHasForegroundColor(final int index) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderButtonLabelHasForegroundColor(viewId, index);
            }
        }.execute();
    }

    public int getHeaderButtonLabelBackgroundColor(final int index) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonLabelBackgroundColor(viewId, index);
            }
        }.execute();
    }

    public int getHeaderButtonLabelForegroundColor(final int index) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonLabelForegroundColor(viewId, index);
            }
        }.execute();
    }

    /**
     * Count of content buttons inside header button index. contentButtonIndex in the methods below
     * lies within it.
     */
    public int getHeaderButtonContentButtonsCount(final int index) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonContentButtonsCount(viewId, index);
            }
        }.execute();
    }

    public String getHeaderButtonContentButtonLabel(final int index, final int contentButtonIndex) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderButtonContentButtonLabel(viewId, index, contentButtonIndex);
            }
        }.execute();
    }

    public boolean headerButtonContentButtonLabelHasBackgroundColor(final int index, final int contentButtonIndex) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderButtonContentButtonLabelHasBackgroundColor(viewId, index, contentButtonIndex);
            }
        }.execute();
    }

    public boolean headerButtonContentButtonLabelHasForegroundColor(final int index, final int contentButtonIndex) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderButtonContentButtonLabelHasForegroundColor(viewId, index, contentButtonIndex);
            }
        }.execute();
    }

    /**
     * Calls JNIGetHeaderButtonContentLabelBackgroundColor, whose name differs in form from the
     * foreground color native.
     */
    public int getHeaderButtonContentButtonLabelBackgroundColor(final int index, final int contentButtonIndex) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonContentLabelBackgroundColor(viewId, index, contentButtonIndex);
            }
        }.execute();
    }

    public int getHeaderButtonContentButtonLabelForegroundColor(final int index, final int contentButtonIndex) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonContentButtonLabelForegroundColor(viewId, index, contentButtonIndex);
            }
        }.execute();
    }

    /**
     * Square image at the genericIcon size. getHeaderButtonContentButtonImageAspectRatio is a
     * separate query that does not change this size.
     */
    public Bitmap getHeaderButtonContentButtonImage(final int index, final int contentButtonIndex) {
        final int width = UIUtils.IconSizes.genericIcon.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetHeaderButtonContentButtonImage(viewId, index, contentButtonIndex, width, width);
            }
        }.execute(), width, width);
    }

    public float getHeaderButtonContentButtonImageAspectRatio(final int index, final int contentButtonIndex) {
        return new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetHeaderButtonContentButtonImageAspectRatio(viewId, index, contentButtonIndex);
            }
        }.execute();
    }

    public int getHeaderButtonContentButtonType(final int index, final int contentButtonIndex) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonContentButtonType(viewId, index, contentButtonIndex);
            }
        }.execute();
    }

    public boolean headerButtonContentButtonIsEnabled(final int index, final int contentButtonIndex) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderButtonContentButtonIsEnabled(viewId, index, contentButtonIndex);
            }
        }.execute();
    }

    /**
     * Square request like the content button image; the aspect ratio from
     * getHeaderButtonImageAspectRatio is not applied here.
     */
    public Bitmap getHeaderButtonImage(final int index) {
        final int width = UIUtils.IconSizes.genericIcon.size;
        return UIUtils.createBitmap(new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetHeaderButtonImage(viewId, index, width, width);
            }
        }.execute(), width, width);
    }

    public float getHeaderButtonImageAspectRatio(final int index) {
        return new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetHeaderButtonImageAspectRatio(viewId, index);
            }
        }.execute();
    }

    public int getHeaderButtonType(final int index) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonType(viewId, index);
            }
        }.execute();
    }

    public boolean headerButtonIsEnabled(final int index) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderButtonIsEnabled(viewId, index);
            }
        }.execute();
    }

    /**
     * Forwards to the native JNIDidTapTapHeaderButton with the header button index.
     */
    public void didTapHeaderButton(final int index) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapTapHeaderButton(viewId, index);
                return null;
            }
        }.execute();
    }

    /**
     * Passes the number of overview images to request; nothing comes back to the caller.
     */
    public void requestHeaderOverviewImages(final int count) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                JNIRequestHeaderOverviewImages(viewId, count);
                return null;
            }
        }.execute();
    }

    /**
     * Line count for the footer. getFooterDescriptionLine reads one line by index.
     */
    public int getFooterDescriptionLinesCount() {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetFooterDescriptionLinesCount(viewId);
            }
        }.execute();
    }

    public String getFooterDescriptionLine(final int index) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFooterDescriptionLine(viewId, index);
            }
        }.execute();
    }

    /**
     * Lifecycle notice with the handle only; the result of execute() is ignored.
     */
    public void didCreateView() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidCreateView(viewId);
                return null;
            }
        }.execute();
    }

    /**
     * size is forwarded unchanged to the start-of-resize notice; didCompleteViewResize sends the
     * final size.
     */
    public void didStartViewResize(final int size) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidStartViewResize(viewId, size);
                return null;
            }
        }.execute();
    }

    public void didCompleteViewResize(final int size) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidCompleteViewResize(viewId, size);
                return null;
            }
        }.execute();
    }

    public void didUpdateViewLayout() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidUpdateViewLayout(viewId);
                return null;
            }
        }.execute();
    }

    /**
     * Forwards to JNIDidTapTapHeaderLogo with the handle only.
     */
    public void didTapHeaderLogo() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapTapHeaderLogo(viewId);
                return null;
            }
        }.execute();
    }

    public void didTapHeaderOverviewLink() {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapHeaderOverviewLink(viewId);
                return null;
            }
        }.execute();
    }

    public void didTapHeaderOverviewImage(final int index) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapHeaderOverviewImage(viewId, index);
                return null;
            }
        }.execute();
    }

    /**
     * The range check is written as its negation, failing first: an index of 3 or -1 gives
     * ESTVATop, while 1 gives ESTVACenter.
     */
    public VerticalAlignment getSimpleTextVerticalAlignment(final int chapter, final int item) {
        return new EngineCall<VerticalAlignment>() {
            @Override
            protected VerticalAlignment callEngine() {
                int typeIndex = JNIGetSimpleTextVerticalAlignment(viewId, chapter, item);
                if (typeIndex < 0 || typeIndex > VerticalAlignment.values().length - 1) {
                    return VerticalAlignment.values()[0];
                }
                return VerticalAlignment.values()[typeIndex];
            }
        }.execute();
    }

    public Boolean allowSimpleTextWrapping(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIAllowSimpleTextWrapping(viewId, chapter, item);
            }
        }.execute();
    }

    public Boolean allowDetailedTextWrapping(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIAllowDetailedTextWrapping(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Check this before getDetailedTextCustomColor, which returns an Integer color for the same
     * item either way.
     */
    public Boolean detailedTextHasCustomColor(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIDetailedTextHasCustomColor(viewId, chapter, item);
            }
        }.execute();
    }

    public Integer getDetailedTextCustomColor(final int chapter, final int item) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetDetailedTextCustomColor(viewId, chapter, item);
            }
        }.execute();
    }

    public Boolean allowDescriptionTextWrapping(final int chapter, final int item) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIAllowDescriptionTextWrapping(viewId, chapter, item);
            }
        }.execute();
    }

    /**
     * Sends edited text for one item; simpleTextCanBeEdited reports whether the item allows it.
     */
    public void didChangeItemTextValue(final int chapter, final int item, final String value) {
        new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidChangeItemTextValue(viewId, chapter, item, value);
                return null;
            }
        }.execute();
    }

} // class
