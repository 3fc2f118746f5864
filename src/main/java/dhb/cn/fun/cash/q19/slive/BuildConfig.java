package dhb.cn.fun.cash.q19.slive;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dhb.cn.fun.cash.q19.slive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ocean";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.19.11";
}
