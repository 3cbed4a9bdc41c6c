package unnamed;

/**
 * One of the user's saved templates, as the template spinner lists it (DisplayTemplateList).
 */
public class TemplateSummary extends SpinnerItem {
}
