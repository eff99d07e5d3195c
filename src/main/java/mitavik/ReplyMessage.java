package mitavik;

import java.io.Serializable;

/**
 * Search replies are read as parallel arrays: orders, prodNames, manufacturerNames, prices and
 * urls share each index.
 */
public final class ReplyMessage implements Serializable {

		public String[] manufacturerNames;
		public int[] secPerMan;  // how much sections have a given manufacturer
		public String[] sectionNames;
		public String[] orders;
		public String[] prodNames;
		public String[] prices;
		public String[] urls;
}
