/*
 * Holds every sprite in a Vector ordered by bottom edge, so drawAll paints lower sprites over
 * higher ones. updateAll updates each sprite and removes any whose result is odd. For heroes and
 * monsters it then finds the first overlapping sprite and lets resolveCollision apply hero
 * attacks, enemy hits and item pickups, and finally it records each bottom edge and re-sorts.
 * insertSorted adds new sprites in the same order, and exceptions are caught per sprite so one
 * failure does not stop a loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteManager extends Vector {

   /**
    * One instance of each type gives the exact Class objects compared below; a subclass of these
    * types matches none of them.
    */
   private Class heroClass = (new Hero()).getClass();
   private Class monsterClass = (new Monster()).getClass();
   private Class bossClass = (new BossSprite()).getClass();
   private Class projectileClass = (new BossProjectile()).getClass();
   private Class itemClass = (new Item()).getClass();


   public SpriteManager() {
      // Initial capacity 20, growing by 5.
      super(20, 5);
   }

   public final void drawAll(Graphics graphics) {
      for(int i = 0; i < this.size(); ++i) {
         // An exception from one sprite's draw is dropped so the rest are still drawn.
         try {
            ((Sprite)this.elementAt(i)).draw(graphics);
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * Acts only when the sprite at index is a Hero, and always returns false.
    */
   private boolean resolveCollision(int index, int otherIndex) {
      Sprite hero = (Sprite)this.elementAt(index);
      Sprite target = (Sprite)this.elementAt(otherIndex);
      Class heroCls = hero.getClass();
      Class targetCls = target.getClass();
      if(heroCls == this.heroClass) {
         // Attack frames are 5 and 7 to 9, and frame 5 deals 2 damage. Flickering targets,
         // projectiles and hits during superActive are skipped, and canTarget is cleared after
         // each attempt, so it must be set true again before the next hit lands.
         if(targetCls == this.monsterClass || targetCls == this.bossClass || targetCls == this.projectileClass) {
            // hero attack landing on an enemy
            if(!target.flickering && !GameCanvas.superActive && hero.canTarget && target.health > 0 && targetCls != this.projectileClass && (hero.frame == 5 || hero.frame >= 7 && hero.frame <= 9)) {
               // A kind-4 monster blocks 1 hit in 10 and shows Miss instead. While showMiss
               // is set, enemy hits on the hero are also skipped.
               if(Math.abs(GameCanvas.random.nextInt() % 10) == 0 && targetCls == this.monsterClass && target.kind == 4) {
                  // A Miss clears canTarget like a hit but gives no damage, power or knockback.
                  GameCanvas.showMiss = true;
                  GameCanvas.missTimer = 0;
                  GameCanvas.missX = target.x + target.width / 2 - 11;
                  GameCanvas.missY = target.y;
               } else {
                  // The target is pushed 5 pixels away; with equal x neither branch runs, yet
                  // hitCount and power still rise below.
                  if(hero.x < target.x) {
                     target.x += 5;
                     if(target.health > 0) {
                        if(hero.frame == 5) {
                           target.health -= 2;
                        } else {
                           --target.health;
                        }
                     }

                     if(targetCls == this.monsterClass) {
                        target.retreatRight = true;
                        // Records the struck target on the hero: monsters store kind + 1, bosses
                        // their state.
                        hero.targetKind = target.kind + 1;
                        hero.targetHealth = target.health;
                        hero.targetMaxHealth = target.maxHealth;
                     } else if(targetCls == this.bossClass) {
                        GameCanvas.bossShotRight = true;
                        hero.targetKind = target.state;
                        hero.targetHealth = target.health;
                        hero.targetMaxHealth = target.maxHealth;
                     }

                     try {
                        GameCanvas.sound.play(4, 50, 1, 1);
                     } catch (Exception e) {
                        ;
                     }

                     // stateTimer 0 starts the monster's knockback, which lasts while it stays
                     // under 5.
                     target.stateTimer = 0;
                  } else if(hero.x > target.x) {
                     target.x -= 5;
                     if(target.health > 0) {
                        if(hero.frame == 5) {
                           target.health -= 2;
                        } else {
                           --target.health;
                        }
                     }

                     if(targetCls == this.monsterClass) {
                        target.retreatLeft = true;
                        hero.targetKind = target.kind + 1;
                        hero.targetHealth = target.health;
                        hero.targetMaxHealth = target.maxHealth;
                     } else if(targetCls == this.bossClass) {
                        GameCanvas.bossShotLeft = true;
                        hero.targetKind = target.state;
                        hero.targetHealth = target.health;
                        hero.targetMaxHealth = target.maxHealth;
                     }

                     try {
                        GameCanvas.sound.play(4, 50, 1, 1);
                     } catch (Exception e) {
                        ;
                     }

                     target.stateTimer = 0;
                  }

                  ++hero.hitCount;
                  ++GameCanvas.power;
                  // power is capped at 30.
                  if(GameCanvas.power > 30) {
                     GameCanvas.power = 30;
                  }

                  GameCanvas.targetBarTimer = 24;
                  GameCanvas.hitTextTimer = 6;
               }

               hero.canTarget = false;
            }

            // enemy attack or projectile hitting the hero
            if((targetCls == this.projectileClass || targetCls == this.monsterClass && (target.frame == 2 && target.kind != 4 || target.frame == 4 && target.kind == 4 || target.frame == 3 && target.kind != 2 && target.kind != 3) || targetCls == this.bossClass && (target.frame == 2 || target.frame == 5)) && hero.stateTimer >= 30 && !GameCanvas.showMiss && hero.frame != 6 && hero.frame != 7 && hero.frame != 11) {
               // Reached on a striking frame (monsters: 2 unless kind 4, 4 for kind 4, or 3 unless
               // kind 2 or 3; bosses 2 or 5) or any projectile contact, with hero.stateTimer at
               // least 30, no Miss showing and a hero frame other than 6, 7 or 11; a hit resets
               // stateTimer, so the next needs it back at 30.
               if(target.x > hero.x) {
                  // Near the left edge the hit is skipped entirely, with no damage: hero.x 8 gives
                  // 8 - 10 < 0.
                  if(hero.x - 10 >= 0) {
                     hero.x -= 5;
                     GameCanvas.heroShotLeft = true;
                     hero.stateTimer = 0;
                     if(hero.health > 0) {
                        --hero.health;
                     }

                     try {
                        GameCanvas.sound.play(4, 50, 1, 1);
                     } catch (Exception e) {
                        ;
                     }
                  }
               } else if(target.x < hero.x && hero.x + 10 <= 176) {
                  hero.x += 5;
                  GameCanvas.heroShotRight = true;
                  hero.stateTimer = 0;
                  if(hero.health > 0) {
                     --hero.health;
                  }

                  try {
                     GameCanvas.sound.play(4, 50, 1, 1);
                  } catch (Exception e) {
                     ;
                  }
               }
            }
         }

         // Any item contact plays the sound and sets itemTaken, even for a state other than 85 to
         // 87.
         if(targetCls == this.itemClass) {
            if(target.state == 85) {
               // Health rises by 2, capped at maxHealth: 7 of 8 becomes 8.
               if(hero.health + 2 <= hero.maxHealth) {
                  hero.health += 2;
               } else {
                  hero.health = hero.maxHealth;
               }

               GameCanvas.score += 5;
               GameCanvas.itemDropped = false;
            } else if(target.state == 86) {
               GameCanvas.power += 10;
               GameCanvas.score += 5;
               if(GameCanvas.power > 30) {
                  GameCanvas.power = 30;
               }

               GameCanvas.itemDropped = false;
            } else if(target.state == 87) {
               // Raises max health by 2 and stores it in gameData; unlike 85 and 86 it leaves
               // itemDropped unchanged.
               hero.maxHealth += 2;
               GameCanvas.gameData.maxHealth = (short)hero.maxHealth;
               hero.health += 2;
            }

            try {
               GameCanvas.sound.play(7, 50, 1, 1);
            } catch (Exception e) {
               ;
            }

            GameCanvas.itemTaken = true;
         }
      }

      return false;
   }

   public final void updateAll() {
      Sprite sprite = new Sprite();

      int colIdx;
      for(colIdx = 0; colIdx < this.size();) {
         try {
            sprite = (Sprite)this.elementAt(colIdx);
            // An odd result removes the sprite without advancing the index, so the sprite that
            // moves into this slot is not skipped.
            if((sprite.update() & 1) == 1) {
               this.removeElementAt(colIdx);
            } else {
               // Only heroes and monsters look for colliders, and only the first overlapping
               // sprite in list order is handled each tick.
               if(sprite.getClass() == this.heroClass || sprite.getClass() == this.monsterClass) {
                  int colliderIdx;
                  if((colliderIdx = this.findCollider(sprite)) >= 0) {
                     this.resolveCollision(colIdx, colliderIdx);
                  }
               }

               // bottomY is refreshed after the move so sortByBottom orders by the new positions.
               sprite.bottomY = sprite.y + sprite.height;
               ++colIdx;
            }
         } catch (Exception e) {
            // On an exception the sprite is skipped but stays in the list.
            ++colIdx;
         }
      }

      this.sortByBottom();
   }
   
   /**
    * Returns the index of the first sprite that overlaps, or -1. Monsters ignore heroes,
    * projectiles and items, and bosses ignore projectiles.
    */
   private int findCollider(Sprite sprite) {
	      Class spriteCls = sprite.getClass();

	      for(int i = 0; i < this.size(); ++i) {
	         try {
	            Sprite other = (Sprite) this.elementAt(i);
	            Class otherCls = other.getClass();
	            if (other != sprite
	                  && (spriteCls != this.monsterClass
	                        || otherCls != this.heroClass
	                        && otherCls != this.projectileClass
	                        && otherCls != this.itemClass)
	                  && (spriteCls != this.bossClass || otherCls != this.projectileClass)
	                  && sprite.overlaps(other)) {
	               return i;
	            }
	         } catch (Exception e) {
	            ;
	         }
	      }

	      return -1;
	   }


   // insertion sort by bottom edge, so lower sprites are drawn last
   private void sortByBottom() {
      // Only out-of-place elements move, and equal bottoms keep their order because the shift
      // stops at a bottom not above the moved one; bottoms 50, 80, 60 become 50, 60, 80.
      int size = this.size();

      for(int i = 1; i < size; ++i) {
         int prevBottom = ((Sprite)this.elementAt(i - 1)).bottomY;
         int bottom;
         if((bottom = ((Sprite)this.elementAt(i)).bottomY) <= prevBottom) {
            Sprite moved = (Sprite)this.elementAt(i);
            int j;
            for(j = i - 1; j >= 0 && ((Sprite)this.elementAt(j)).bottomY > bottom; --j) {
               this.setElementAt(this.elementAt(j), j + 1);
            }

            this.setElementAt(moved, j + 1);
         }
      }

   }

   public final int insertSorted(Sprite sprite) {
      int low = 0;
      int high = this.size();
      int mid = 0;
      int bottom;
      // midBottom starts above bottom so an empty list inserts at index 0.
      int midBottom = (bottom = sprite.bottomY) + 1;

      // Binary search on bottomY that stops at an equal element; inserting 25 into 10, 20, 30 ends
      // with mid 2 and midBottom 30.
      while(high > low) {
         mid = (low + high) / 2;
         midBottom = ((Sprite)this.elementAt(mid)).bottomY;
         if(bottom < midBottom) {
            high = mid;
         } else {
            low = mid + 1;
         }

         if(bottom == midBottom) {
            break;
         }
      }

      // Inserts after an element whose bottom is not greater: 20 into 10, 20, 30 goes to index 2,
      // after the existing 20, and 35 goes to index 3, the end.
      if(bottom >= midBottom) {
         ++mid;
      }

      this.insertElementAt(sprite, mid);
      return mid;
   }
}
