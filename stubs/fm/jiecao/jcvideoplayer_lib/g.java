/*
 * Stand-in for JieCaoVideoPlayer's standard player view class (not served in a version that has
 * JCFullScreenActivity), under the name the callers use (g). Only a marker: callers pass g.class
 * to JCFullScreenActivity.a(...) to pick the player; the stand-in has one player only.
 */
package fm.jiecao.jcvideoplayer_lib;

public class g {
}
