// Stand-in for GeckoLib's GeckoLibCache.
package software.bernie.geckolib.cache;

public class GeckoLibCache {
}
