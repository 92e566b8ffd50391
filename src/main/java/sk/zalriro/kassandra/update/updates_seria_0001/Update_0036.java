/*
 * Deletes the kassandra_stack_db database through the context; its boolean result is ignored.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0036 extends Update {

	@Override
	public void update() throws Exception {
		context.deleteDatabase("kassandra_stack_db");
	}

}
