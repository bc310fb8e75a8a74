/*
 * Switches between Playlist menus: keys move the selection, open a selected cell's owner menu, or
 * go back through a history stack. Each switch is handed to a background thread, which waits
 * before making the target the active menu. Writes to activeMenu, targetMenu, switching and
 * history happen only under lock, and transitionTo blocks until a switch already in progress has
 * finished. The listener is told of selection changes as (before, after) cell pairs, and draw
 * passes the active menu to the renderer.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class MenuNavigator implements Runnable {
   private ItemRenderer renderer;
   private Playlist firstMenu;
   private Playlist activeMenu;
   private boolean switching;
   private boolean popping;
   private Playlist targetMenu;
   private int waitCount;
   private int maxWait;
   private long waitInterval = 150L;
   private PairListener listener;
   private Object lock = new Object();
   private volatile boolean running = true;
   private Stack history = new Stack();
   private int scrollX = 0;
   private int scrollY = 0;
   private int offsetX = 0;
   private int offsetY = 0;
   private int screenWidth;
   private int screenHeight;

   public MenuNavigator(Playlist firstMenu, int width, int height, ItemRenderer renderer) {
      ImageLoader.load("/res/menu/bar5.png");
      ImageLoader.load("/res/menu/bar6.png");
      ImageLoader.load("/res/menu/corner1.png");
      ImageLoader.load("/res/menu/ .png");
      ImageLoader.load("/res/menu/corner3.png");
      ImageLoader.load("/res/menu/corner4.png");
      this.firstMenu = firstMenu;
      this.screenWidth = width;
      this.screenHeight = height;
      this.renderer = renderer;
   }

   /**
    * Starts the switching thread, then switches from no menu to firstMenu; activeMenu stays null
    * until that first switch completes, so handleKey ignores keys until then.
    */
   public final void start() {
      (new Thread(this)).start();
      this.pushAndSwitch(this.firstMenu);
   }

   public final void draw(Graphics graphics) {
      // (0,0) means unset and is replaced by screen size minus offset: a 240x320 screen with
      // offset (0,40) gives (240,280).
      if(this.scrollX == 0 && this.scrollY == 0) {
         this.scrollX = this.screenWidth - this.offsetX;
         this.scrollY = this.screenHeight - this.offsetY;
      }

      this.renderer.paint(graphics, this.activeMenu, this.offsetX, this.offsetY, this.scrollX, this.scrollY);
   }

   public final void setListener(PairListener listener) {
      this.listener = listener;
   }

   public final void handleKey(int key) {
      if(this.activeMenu != null) {
         // Keys -11 and 16384 both go back, 4096 and 8192 move the selection by one, and 262144
         // activates the selected cell; with no active menu every key is ignored.
         if(key == -11) {
            this.goBack();
            return;
         }

         switch(key) {
         case 4096:
            this.moveSelection(this.selectedIndex() - 1);
            return;
         case 8192:
            this.moveSelection(this.selectedIndex() + 1);
            break;
         case 16384:
            this.goBack();
            return;
         case 262144: {
            Playlist menu;
            Cell cell = (menu = this.currentMenu()) != null ? menu.getItem(menu.getSelectedIndex()) : null;
            if(key == 262144 && cell != null && cell.getListener() != null) {
               // The callback runs on a new thread, so handleKey goes on to open the cell's owner
               // menu without waiting for it.
               Callback callback = cell.getListener();
               Playlist active = this.activeMenu;
               (new Thread(new CallbackRunner(this, callback, active, cell))).start();
            }

            if(cell != null && cell.getOwner() != null) {
               this.pushAndSwitch(cell.getOwner());
               return;
            }
            break;
         }
         default:
            break;
         }
      }

   }

   public final void setOffset(int x, int y) {
      this.offsetX = 0;
      this.offsetY = y;
   }

   public final void setWaitParams(int count, long interval) {
      this.maxWait = 10;
      this.waitInterval = 20L;
   }

   public final void setScrollPosition(int x, int y) {
      this.scrollX = x;
      this.scrollY = y;
   }

   private void pushAndSwitch(Playlist menu) {
      Playlist current;
      synchronized(this.lock) {
         // Pushes the menu being left, or the pending target during a switch, so goBack can return
         // to it; the listener then gets null as before and the new menu's selected cell as after.
         if((current = this.currentMenu()) != null) {
            this.history.push(current);
         }
      }

      if(this.listener != null) {
         this.listener.onPair(null, menu == null ? null : menu.getItem(menu.getSelectedIndex()));
      }

      this.transitionTo(current, menu, false);
   }

   private void goBack() {
      Playlist previous = null;
      Playlist current;
      synchronized(this.lock) {
         current = this.currentMenu();
         // An empty history makes goBack a no-op, so going back from the first menu does nothing.
         if(this.history.size() > 0) {
            previous = (Playlist)this.history.pop();
         }
      }

      if(previous != null) {
         if(this.listener != null) {
            this.listener.onPair(null, previous == null ? null : previous.getItem(previous.getSelectedIndex()));
         }

         this.transitionTo(current, previous, true);
      }

   }

   private Playlist currentMenu() {
      Playlist menu;
      synchronized(this.lock) {
         // While a switch is pending, its target counts as current, so keys pressed during a
         // transition act on the menu coming next.
         if(this.switching) {
            menu = this.targetMenu;
         } else {
            menu = this.activeMenu;
         }
      }

      return menu;
   }

   private int selectedIndex() {
      Playlist menu;
      return (menu = this.currentMenu()) != null?menu.getSelectedIndex():-1;
   }

   private void moveSelection(int index) {
      Playlist menu;
      if((menu = this.currentMenu()) != null) {
         Cell before = menu.getItem(menu.getSelectedIndex());
         menu.moveCursor(index);
         Cell after = menu.getItem(menu.getSelectedIndex());
         if(this.listener != null) {
            this.listener.onPair(before, after);
         }
      }

   }

   private void transitionTo(Playlist from, Playlist to, boolean back) {
      // Records from/to for the worker and wakes it if a switch is running, which makes it stop
      // waiting early. It then blocks until that switch ends before flagging the new one.
      synchronized(this.lock) {
         this.activeMenu = from;
         this.targetMenu = to;
         if(this.switching) {
            this.lock.notifyAll();
         }

         while(this.switching) {
            try {
               this.lock.wait();
            } catch (InterruptedException e) {
               ;
            }
         }

         this.popping = back;
         this.switching = true;
         this.lock.notifyAll();
      }
   }

   public final void run() {
      while(this.running) {
         synchronized(this.lock) {
            while(!this.switching) {
               try {
                  this.lock.wait();
               } catch (InterruptedException e) {
                  ;
               }
            }

            this.switching = true;
            // Waits up to maxWait times waitInterval ms, e.g. 10 x 20 = 200 ms after
            // setWaitParams; maxWait starts at 0, so before that call a switch completes at once.
            int limit = this.maxWait;
            long interval = this.waitInterval;
            Playlist from = this.activeMenu;
            Playlist to = this.targetMenu;

            // wait out the transition unless another switch interrupts it
            while(this.waitCount < limit) {
               try {
                  this.lock.wait(interval);
               } catch (InterruptedException e) {
                  ;
               }

               if(this.activeMenu != from || this.targetMenu != to) {
                  break;
               }

               ++this.waitCount;
            }

            this.waitCount = 0;
            // Even when cut short, the switch ends on the target captured above, and an
            // interrupting switch then starts from that menu.
            this.activeMenu = to;
            this.switching = false;
            this.lock.notifyAll();
         }
      }

   }
}
