package resources;

/**
 * The ids the IMA integration gives the views it creates.
 */
public final class ImaResourceIds {
    public static final int theo_ima_container = R.id.theo_ima_container;

    private ImaResourceIds() {
    }
}
