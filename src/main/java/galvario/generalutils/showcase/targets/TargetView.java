package galvario.generalutils.showcase.targets;

public class TargetView {

    /**
     * The two kinds of target that Target's setters describe.
     */
    public enum ShowcaseType {
        CIRCLE, RECTANGLE
    }
}
