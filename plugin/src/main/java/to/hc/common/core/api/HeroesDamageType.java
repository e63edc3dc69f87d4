/*
 * Damage categories, each pairing a key with the name of a legacy damage cause. The four shared
 * constants use "CUSTOM", except melee, which uses "ENTITY_ATTACK".
 */
package to.hc.common.core.api;

public interface HeroesDamageType {

    HeroesDamageType GENERIC = new Instance("heroes_generic", "CUSTOM");
    HeroesDamageType MELEE_ATTACK = new Instance("heroes_melee", "ENTITY_ATTACK");
    HeroesDamageType SKILL = new Instance("heroes_skill", "CUSTOM");
    HeroesDamageType EFFECT = new Instance("heroes_effect", "CUSTOM");

    String getKey();

    String getLegacyCause();

    /**
     * Plain value holder behind the constants. It has no equals override, so instances compare by
     * identity.
     */
    class Instance implements HeroesDamageType {

        private final String key;

        private final String legacyDamageCause;

        public Instance(String key, String legacyDamageCause) {
            this.key = key;
            this.legacyDamageCause = legacyDamageCause;
        }

        @Override
        public String getLegacyCause() {
            return this.legacyDamageCause;
        }
        @Override
        public String getKey() {
            return this.key;
        }
    }
}
