/*
 * Holds the moderation action labels and fixed menus built from them, such as the full comment
 * menu or report only. The lists are static and stay empty until the first getInstance call fills
 * them, so get them through an instance returned by getInstance rather than reading the fields
 * directly. The getters return the live lists, so a caller that edits one changes it for every
 * later caller.
 */
package app.comments;

import java.util.ArrayList;

public class ModerationActions {
  public static String warnAction="Warn";
  public static String blockAction="Block";
  public static String muteAction="Mute";
  public static String reportAction="Report";
  public static String deleteAction="Delete";
  public static String pinAction="Pin";
  public static String unpinAction="UnPin";
  
  public static ModerationActions instance=null;
  /**
   * commentActions holds basicActions in the same order, followed by Delete.
   */
  public static ArrayList<String> commentActions=new ArrayList<>();
  public static ArrayList<String> basicActions=new ArrayList<>();
  public static ArrayList<String> pinnedActions=new ArrayList<>();
  public static ArrayList<String> warnActions=new ArrayList<>();
  public static ArrayList<String> blockActions=new ArrayList<>();
  public static ArrayList<String> reportOnlyActions=new ArrayList<>();
  public static ArrayList<String> ownerActions=new ArrayList<>();
  
  public static ModerationActions getInstance()
  {
    // The lists are filled only on this first call, so later calls do not add their entries twice.
    if(instance==null)
    {
      instance=new ModerationActions();
      // Callers see the entries in insertion order, so the basic menu reads Report, Mute, Warn,
      // Block.
      basicActions.add(reportAction);
      basicActions.add(muteAction);
      basicActions.add(warnAction);
      basicActions.add(blockAction);
      
      commentActions.add(reportAction);
      commentActions.add(muteAction);
      commentActions.add(warnAction);
      commentActions.add(blockAction);
      commentActions.add(deleteAction);
  
      pinnedActions.add(pinAction);
      pinnedActions.add(deleteAction);
      
      warnActions.add(reportAction);
      warnActions.add(warnAction);
      warnActions.add(blockAction);
      
      blockActions.add(reportAction);
      blockActions.add(blockAction);
      
      reportOnlyActions.add(reportAction);
  
      ownerActions.add(reportAction);
      ownerActions.add(deleteAction);
    }
    
    return instance;
  }
  
  public ArrayList<String> getCommentActions()
  {
    return commentActions;
  }
  
  public ArrayList<String> getBasicActions()
  {
    return basicActions;
  }
  
  public ArrayList<String> getWarnActions()
  {
    return warnActions;
  }
  
  public ArrayList<String> getOwnerActions() {
    return ownerActions;
  }
  
  public ArrayList<String> getBlockActions() {
    return blockActions;
  }
  
  public ArrayList<String> getReportOnlyActions() {
    return reportOnlyActions;
  }
}
