/*
 * Converts a Bukkit ItemStack into bungee's Item hover content by writing it to JSON and reading
 * that JSON back. ItemStackSerializer writes id, an optional Count and a tag. The tag is produced
 * by ItemMetaSerializer from the meta's serialized map and enchantments, and is nested as a
 * string. bungee's ItemSerializer and ItemTag.Serializer then parse the result into an Item.
 */
package to.hc.common.bukkit.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.hover.content.Item;
import net.md_5.bungee.api.chat.hover.content.ItemSerializer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@SuppressWarnings("Duplicates")
public class ItemAdapter {

  /**
   * A new Gson is built on every call. The ItemStack adapter drives toJson, while the Item and
   * ItemTag adapters drive fromJson; without them the round trip would use reflective defaults.
   * For example, a single unnamed stone stack yields {"id":"minecraft:stone"}.
   */
  public static Item adapt(ItemStack item) {
    GsonBuilder builder = new GsonBuilder();
    builder.registerTypeAdapter(ItemStack.class, new ItemStackSerializer());
    builder.registerTypeAdapter(Item.class, new ItemSerializer());
    builder.registerTypeAdapter(ItemTag.class, new ItemTag.Serializer());
    Gson gson = builder.create();
    String element = gson.toJson(item, ItemStack.class);
    return gson.fromJson(element, Item.class);
  }

  /**
   * Keeps a separate Gson that knows only ItemMetaSerializer, used solely to render the tag
   * string.
   */
  private static class ItemStackSerializer implements JsonSerializer<ItemStack> {
    private final Gson gson;

    public ItemStackSerializer() {
      GsonBuilder builder = new GsonBuilder();
      builder.registerTypeAdapter(ItemMeta.class, new ItemMetaSerializer());
      gson = builder.create();
    }

    @Override
    public JsonElement serialize(ItemStack itemStack, Type type, JsonSerializationContext context) {
      JsonObject object = new JsonObject();
      object.addProperty("id", itemStack.getType().getKey().toString());
      // Count is written only when it differs from 1, so a stack of 64 adds "Count":64 while a
      // single item has no Count key.
      if (itemStack.getAmount() != 1) {
        object.addProperty("Count", itemStack.getAmount());
      }
      if (itemStack.hasItemMeta()) {
        // The tag is embedded as a JSON string
        object.add("tag", new JsonPrimitive(gson.toJson(itemStack.getItemMeta(), ItemMeta.class)));
      }
      return object;
    }
  }

  private static final class ItemMetaSerializer implements JsonSerializer<ItemMeta> {
    @Override
    public JsonElement serialize(ItemMeta itemMeta, Type type, JsonSerializationContext context) {
      JsonObject tag = new JsonObject();
      // Name and lore come from the keys of Bukkit's serialize() map, and the display object is
      // added only when at least one of them is present.
      Map<String, Object> objects = itemMeta.serialize();
      Object name = objects.get("display-name");
      Object lore = objects.get("lore");
      if (name != null || lore != null) {
        JsonObject display = new JsonObject();
        if (name != null) {
          display.add("Name", context.serialize(name));
        }
        if (lore != null) {
          display.add("Lore", context.serialize(lore));
        }
        tag.add("display", display);
      }
      if (itemMeta.hasEnchants()) {
        JsonArray enchants = new JsonArray();
        // Each enchantment becomes an object with its namespaced key and level, e.g. sharpness at
        // 3 gives {"id":"minecraft:sharpness","lvl":3}.
        itemMeta.getEnchants().forEach((enchant, level) -> {
          JsonObject ench = new JsonObject();
          ench.addProperty("id", enchant.getKey().toString());
          ench.addProperty("lvl", level);
          enchants.add(ench);
        });
        tag.add("Enchantments", enchants);
      }
      // Only the presence of attribute modifiers is checked; their contents are not written to the
      // tag.
      Object attributes = objects.get("attribute-modifiers");
      if (attributes != null) {
        tag.add("HideFlags", new JsonPrimitive(2));
      }
      return tag;
    }
  }
}
