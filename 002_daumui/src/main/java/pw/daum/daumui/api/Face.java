package pw.daum.daumui.api;

/**
 * The two text faces: body text and the smaller labels. With the vector font on they map to
 * {@code daumui:body} and {@code daumui:label}.
 */
public enum Face {
    BODY,
    LABEL
}
