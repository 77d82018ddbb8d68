package uk.co.teldera.isubway.model.datamanager;

/**
 * A metro line, or one branch of it: branches share the line's code.
 */
public class Line {
    public int number;
    /**
     * Shared by a line's branches, so it is not unique among Line objects.
     */
    public String code;
    public String name;
    /** Station ids in the order the line serves them. */
    public int[] stations;
}
