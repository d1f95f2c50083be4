package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads (the build tools generate it in an app with data binding):
 * this module's own mapper, which brings the library's mapper in through its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.lorvonex.androidsphere.DataBinderMapperImpl());
    }
}
