package com.hp.swa.util;

/**
 * Describes how the parser treats an option: whether it is a list, a flag, or takes an optional
 * argument. name holds the type's name, and majormode is matched against it.
 */
public class OptionType {

   boolean list;
   boolean flag;
   boolean optional;
   String name;

   /** Constructor for OptionType
    * 
    * @param name  The option associated with this type 
    */
   public OptionType(String name) {
      // All three booleans start false, so the option needs exactly one argument.
      this.name = name;
   }

   /**Constructor for OptionType
    * 
    * @param name  The option associated with this type 
    * @param list  True if this option is a list type
    * @param flag  True if this option may be specified as just a boolean
    * @param optional  True if this option need not be followed by an argument
    */
   public OptionType(String name, boolean list, boolean flag, boolean optional) {
      this.name = name;
      this.list = list;
      this.flag = flag;
      this.optional = optional;
   }

   /** Set optional
    * 
    * @param option   If true, this option need not be followed by an argument
    */
   public void setOptional(boolean option) {
      optional = option;
   }

   /** Set list
    * 
    * @param list  If true, this option is a list type
    */
   public void setList(boolean list) {
      this.list = list;
   }

   /** Set flag
    * 
    * @param flag  If true, this option may be specified without an argument
    */
   public void setFlag(boolean flag) {
      this.flag = flag;
   }

   /** Is optional?
    */
   public boolean isOptional() {
      return optional;
   }

   /** Is list type?
    */
   public boolean isList() {
      return list;
   }

   /** Is flag type?
    */
   public boolean isFlag() {
      return flag;
   }

   /** Name of option
    */
   public String name() {
      return name;
   }

   /** Formatted output.
    */
   public String toString() {
      // Multi-line text, one attribute per line, mainly for debug output.
      String sentence = name();
      sentence += "\nlist:" + isList();
      sentence += "\nflag:" + isFlag();
      sentence += "\noptional:" + isOptional();
      sentence += "\n";
      return sentence;
   }

}
