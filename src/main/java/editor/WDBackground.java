package editor;

/** The background a circle button of the editor draws behind its icon. */
public interface WDBackground {
}
