// Stand-in for GeckoLib's GeckoLibCache: bakes every assets/<ns>/animations/*.json on the classpath (GeckoLib format, constant values, linear easing) on first use.
package software.bernie.geckolib.cache;

import com.eliotlash.mclib.math.IValue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.EasingType;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class GeckoLibCache {
   private static Map<ResourceLocation, BakedAnimations> animations;

   public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
      // Baked once, on first call, and never baked again, where GeckoLib bakes anew on each
      // resource reload.
      if (animations == null) animations = load();
      return animations;
   }

   private static Map<ResourceLocation, BakedAnimations> load() {
      Map<ResourceLocation, BakedAnimations> baked = new HashMap<>();
      try {
         for (URL url : Collections.list(GeckoLibCache.class.getClassLoader().getResources("assets"))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
               try {
                  FileSystems.newFileSystem(uri, Map.of());
               } catch (FileSystemAlreadyExistsException ignored) {
               }
            }
            Path assets = Path.of(uri);
            try (Stream<Path> files = Files.walk(assets)) {
               for (Path file : (Iterable<Path>) files::iterator) {
                  Path rel = assets.relativize(file);
                  if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("animations") || !file.toString().endsWith(".json")) continue;
                  try (Reader reader = Files.newBufferedReader(file)) {
                     String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                     baked.put(new ResourceLocation(rel.getName(0).toString(), path), bake(JsonParser.parseReader(reader).getAsJsonObject()));
                  }
               }
            }
         }
      } catch (IOException | URISyntaxException e) {
         throw new IllegalStateException("Could not read the animation files", e);
      }
      return baked;
   }

   private static BakedAnimations bake(JsonObject json) {
      Map<String, Animation> clips = new LinkedHashMap<>();
      for (Map.Entry<String, JsonElement> clip : json.getAsJsonObject("animations").entrySet()) {
         JsonObject bones = clip.getValue().getAsJsonObject().getAsJsonObject("bones");
         List<BoneAnimation> tracks = new ArrayList<>();
         if (bones != null) {
            for (Map.Entry<String, JsonElement> bone : bones.entrySet()) {
               JsonObject b = bone.getValue().getAsJsonObject();
               // Scale keyframes are not read, though GeckoLib's BoneAnimation also carries a
               // scale track.
               tracks.add(new BoneAnimation(bone.getKey(), stack(b.get("rotation"), true), stack(b.get("position"), false)));
            }
         }
         // The clip's length and loop settings are not read, though GeckoLib's Animation carries
         // them.
         clips.put(clip.getKey(), new Animation(clip.getKey(), tracks.toArray(BoneAnimation[]::new)));
      }
      return new BakedAnimations(clips);
   }

   // Times are in seconds; keyframe lengths become ticks. Rotations become radians with x and y negated, as GeckoLib bakes them.
   private static KeyframeStack<Keyframe<IValue>> stack(JsonElement json, boolean rotation) {
      List<List<Keyframe<IValue>>> axes = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
      TreeMap<Double, JsonElement> frames = new TreeMap<>();
      if (json != null && (json.isJsonArray() || json.getAsJsonObject().has("vector"))) frames.put(0.0, json);
      else if (json != null) json.getAsJsonObject().entrySet().forEach(e -> frames.put(Double.parseDouble(e.getKey()), e.getValue()));
      double prevTime = 0;
      double[] prev = null;
      for (Map.Entry<Double, JsonElement> frame : frames.entrySet()) {
         JsonElement value = frame.getValue();
         if (value.isJsonObject()) {
            JsonObject o = value.getAsJsonObject();
            // A named easing other than linear throws here, where GeckoLib eases with it.
            if (o.has("easing") && !o.get("easing").getAsString().equals("linear"))
               throw new IllegalArgumentException("Only linear easing is supported, got " + o.get("easing"));
            value = o.get("vector");
         }
         JsonArray vector = value.getAsJsonArray();
         double[] cur = new double[3];
         for (int i = 0; i < 3; i++) {
            // A Molang string fails here as a non-number, where GeckoLib parses it as an
            // expression.
            double d = vector.get(i).getAsDouble();
            cur[i] = rotation ? Math.toRadians(i == 2 ? d : -d) : d;
         }
         for (int i = 0; i < 3; i++) {
            double start = prev == null ? cur[i] : prev[i], end = cur[i];
            axes.get(i).add(new Keyframe<>((frame.getKey() - prevTime) * 20, () -> start, () -> end, EasingType.LINEAR));
         }
         prevTime = frame.getKey();
         prev = cur;
      }
      return new KeyframeStack<>(axes.get(0), axes.get(1), axes.get(2));
   }
}
