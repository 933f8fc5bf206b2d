package app.emf;

/* 
 * One entry per help row; HelpAdapter keeps one of these for each question and answer pair
*/
public class HelpItem {  
    /**
     * The index argument is not kept; HelpAdapter only counts items.
     */
    public HelpItem (int i) {}    
}
