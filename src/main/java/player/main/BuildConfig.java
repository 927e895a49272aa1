package player.main;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
