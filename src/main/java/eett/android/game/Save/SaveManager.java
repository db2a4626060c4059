/*
 * Exposes a static, argument-free saveScore method; calling it has no effect.
 */
package eett.android.game.Save;

public class SaveManager {
    public static void saveScore() {
    }
}
