/*
 * Backs the form editor's script dialog by keeping five lists of widgets: editable links for the
 * init script, the selected component's listener methods and the global functions, plus plain
 * labels for component keys and function names. The constructor picks a starting component, builds
 * the completion provider, view and controller, and shows the dialog. The view and controller call
 * back into this model to select a link and to save, reset or check its text. Edits live in each
 * ScriptLink until saved into the shared FormEditorModel, and isSaved compares the two copies.
 */
package lu.ralnerel.santec.gecamed.formeditor.gui.model;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.ChangeEvent;

import lu.ralnerel.santec.gecamed.core.gui.IconFetcher;
import lu.ralnerel.santec.gecamed.core.gui.MainFrame;
import lu.ralnerel.santec.gecamed.core.gui.widgets.GECAMedBaseDialogImpl;
import lu.ralnerel.santec.gecamed.formeditor.gui.FormEditorModule;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.EditableComponent;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.ScriptLink;
import lu.ralnerel.santec.gecamed.formeditor.gui.controller.ComponentSettingsController;
import lu.ralnerel.santec.gecamed.formeditor.gui.controller.FormController;
import lu.ralnerel.santec.gecamed.formeditor.gui.controller.ScriptEditorController;
import lu.ralnerel.santec.gecamed.formeditor.gui.view.ScriptEditorView;
import lu.ralnerel.santec.i18n.Translatrix;
import org.fife.ui.autocomplete.DefaultCompletionProvider;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ScriptEditorModel {

  private static Logger logger = Logger.getLogger(ScriptEditorModel.class.getName());

  /**
   * Keys into the template properties; each key is both the completion text a user types and the
   * lookup key for the template body.
   */
  private static String TEMPLATE_FUNCTION = "function";
  private static String TEMPLATE_FOR = "for";
  private static String TEMPLATE_FOREACH = "foreach";
  private static String TEMPLATE_WHILE = "while";
  private static String TEMPLATE_IF = "if";
  private static String TEMPLATE_INSTANCEOF = "instanceof";
  private static String TEMPLATE_TRY_CATCH = "try";
  private static String TEMPLATE_PRINT = "println";
  private static String[] SCRIPT_TEMPLATES = {TEMPLATE_FOR, TEMPLATE_FOREACH, TEMPLATE_FUNCTION, TEMPLATE_IF, TEMPLATE_INSTANCEOF, TEMPLATE_PRINT, TEMPLATE_TRY_CATCH, TEMPLATE_WHILE};

  /**
   * Loaded once when the class initialises; if loading fails this is whatever was read before the
   * failure, possibly empty.
   */
  private static final Properties scriptTemplates = loadScriptTemplates();
  /**
   * SCRIPT_SIZE is the number of lists; SCRIPT_SIZE_WEST covers only the first three types (init,
   * listener, function), which hold ScriptLinks and are the only ones saved, reset or checked for
   * changes.
   */
  public final static int SCRIPT_SIZE = 5;
  public final static int SCRIPT_SIZE_WEST = 3;
  public final static int INIT_SCRIPT = 0;
  public final static int LISTENER_METHOD = 1;
  public final static int FUNCTION = 2;
  public final static int COMPONENT_KEYS = 3;
  public final static int FUNCTION_SHORTCUT = 4;

  private final static Icon AC_ICON_COMPONENT = IconFetcher.getMiniIcon(FormEditorModule.class, "key.png");
  private final static Icon AC_ICON_CONSTANT = IconFetcher.getMiniIcon(FormEditorModule.class, "constant.png");
  private final static Icon AC_ICON_FUNCTION = IconFetcher.getMiniIcon(FormEditorModule.class, "function.png");
  private final static Icon AC_ICON_TEMPLATE = IconFetcher.getMiniIcon(FormEditorModule.class, "new.png");

  /**
   * Indexed by the type constants above; every slot is filled with an empty list in the
   * constructor, so callers never see null here.
   */
  private ArrayList<JComponent>[] scripts = new ArrayList[SCRIPT_SIZE];
  private ScriptLink curSelLink;
  private EditableComponent curSelComp;
  private FormEditorModel globalModel;
  private ScriptEditorView view;
  private ScriptEditorController controller;
  private boolean editorIsInitilized = false;
  /**
   * Set when the user cancels switching components, so the reselection that follows can be told
   * apart from a real switch.
   */
  private boolean reselectLastComponent = false;

  private DefaultCompletionProvider provider;

  public ScriptEditorModel(FormEditorModel model) {
    globalModel = model;
    for (int i = 0; i < scripts.length; i++)
      scripts[i] = new ArrayList<JComponent>();
    // Prefer the globally selected component only if it is real; otherwise fall back to the first
    // entry of the editable-components map, leaving null on an empty form.
    if (model.getCurrentlySelectedComponent() != null && model.getCurrentlySelectedComponent().isRealComponent())
      curSelComp = model.getCurrentlySelectedComponent();
    else {
      Iterator<EditableComponent> iter = model.getEditableComponents().values().iterator();
      if (iter.hasNext())
        curSelComp = iter.next();
    }
    // Creating the CompletionProvider
    provider = new DefaultCompletionProvider();
    // The provider must exist before the view, because every ScriptLink is built with it for
    // auto-completion.
    provider.setListCellRenderer(IconCompletion.getRenderer());

    // Creating the editor and view
    view = new ScriptEditorView(MainFrame.getInstance(), this);
    // The controller is created after the view object but before view.init(), since the links
    // built during init get the controller as their action listener.
    controller = new ScriptEditorController(this);
    view.init();
    editorIsInitilized = true;
    view.selectInComponentBox(curSelComp);
    view.setVisible(true);
  }

  /**
   * Rebuilds one list from the global model and then tells the view to redraw that list; any
   * unsaved edits in the old links of that type are discarded.
   */
  public void changeScripts(int type) {
    scripts[type].clear();
    if (type == INIT_SCRIPT) {
      ScriptLink l = new ScriptLink(Translatrix.getTranslationString("formeditor.init_method"), globalModel.getInitScript(), type, provider);
      l.addActionListener(controller);
      scripts[type].add(l);
    } else if (type == LISTENER_METHOD) {
      EditableComponent c = curSelComp;
      // Listener links are built only for a real component and only once the component-key list is
      // non-empty, one link per formula of the component.
      if (c != null && !scripts[COMPONENT_KEYS].isEmpty() && c.isRealComponent()) {
        ArrayList<JComponent> listenerMethods = scripts[type];
        for (int index = 0; index < c.getFormulaSize(); index++) {
          ScriptLink l = new ScriptLink(c.getMethodNameOf(index), c.getScriptAt(index), type, provider);
          l.addActionListener(controller);
          listenerMethods.add(l);
        }
      }
    } else if (type == FUNCTION) {
      Map<String, String> functions = globalModel.getScriptFunctions();
      Iterator<String> iter = functions.keySet().iterator();
      while (iter.hasNext()) {
        String key = iter.next();
        ScriptLink l = new ScriptLink(key, functions.get(key), type, provider);
        l.addActionListener(controller);
        scripts[type].add(l);
      }
    } else if (type == COMPONENT_KEYS) {
      // Clearing the combo box can lose the selection, so the previous component is kept and
      // reselected after the keys are re-added.
      EditableComponent oldCurSelComp = curSelComp;
      view.removeAllFromComponentBox();
      for (EditableComponent ec : getComponents().toArray(new EditableComponent[0]))
        if (ec != null) {
          String keyText = ec.getKey();
          JLabel l = new JLabel(keyText);
          scripts[type].add(l);
          view.addToComponentBox(keyText);
        }
      if (oldCurSelComp != null)
        view.selectInComponentBox(oldCurSelComp);
      // Component keys feed the completions, so the provider is refilled whenever the key list or
      // the function list is rebuilt.
      fillCompletionProvider();
    } else if (type == FUNCTION_SHORTCUT) {
      Iterator<String> iter = globalModel.getScriptFunctions().keySet().iterator();
      while (iter.hasNext()) {
        JLabel l = new JLabel(iter.next());
        scripts[type].add(l);
      }
      fillCompletionProvider();
    }
    view.setScriptLinks(type);
  }

  /**
   * Only one link is highlighted: the previous one gets its plain key back before the new one is
   * wrapped, e.g. key "init" shows as ">> init <<".
   */
  public void select(ScriptLink link) {
    if (curSelLink != null)
      curSelLink.setText(curSelLink.getKey());
    curSelLink = link;
    // Rename and remove buttons only make sense for function links; save and reset are enabled
    // only while the link differs from the stored script.
    view.setFunctionButtonsEnabled(curSelLink.getType() == FUNCTION);
    view.setEditor(curSelLink.getEditor());
    view.enableButtons(!isSaved(curSelLink));
    curSelLink.setText(">> " + curSelLink.getKey() + " <<");
  }

  /**
   * Prompts until a valid name is entered or the dialog returns null; each retry offers the last
   * trimmed input as the default text.
   */
  public void addFunction() {
    String name = "";
    while (true) {
      String newName = null;
      newName = GECAMedBaseDialogImpl.showInputMessageDialog(view, Translatrix.getTranslationString("formeditor.function_name"), Translatrix.getTranslationString("formeditor.enter_function_name"), name);
      if (newName == null)
        return;
      newName = newName.trim();
      name = newName;
      if (isValidFunctionName(newName))
        break;
      GECAMedBaseDialogImpl.showMessageDialog(view, Translatrix.getTranslationString("formeditor.function_name"), Translatrix.getTranslationString("formeditor.enter_valid_name"), 1);
      newName = null;
    }
    // The new function's body comes from the function template, with every "NAME" replaced by the
    // chosen name.
    String defaultScript = scriptTemplates.getProperty(TEMPLATE_FUNCTION).replace("NAME", name);
    globalModel.getScriptFunctions().put(name, defaultScript);
    ScriptLink l = new ScriptLink(name, defaultScript, FUNCTION, provider);
    l.addActionListener(controller);
    scripts[FUNCTION].add(l);
    view.addScriptLink(FUNCTION, l);
    // Rebuilding the shortcut list also refills the completion provider, so the new function can
    // be completed at once.
    changeScripts(FUNCTION_SHORTCUT);
    view.validate();
  }

  public void removeFunction() {
    // Only a dialog result of 0 removes; the shortcut list is rebuilt whatever the answer.
    if (GECAMedBaseDialogImpl.showMessageDialog(view, Translatrix.getTranslationString("formeditor.remove_function"), Translatrix.getTranslationString("formeditor.want_to_remove_function"), 2) == 0) {
      scripts[FUNCTION].remove(curSelLink);
      globalModel.getScriptFunctions().remove(curSelLink.getKey());
      view.setScriptLinks(FUNCTION);
      // The removed link was the selected one, so selection moves to the single init-script link.
      select((ScriptLink) scripts[INIT_SCRIPT].get(0));
    }
    changeScripts(FUNCTION_SHORTCUT);
    view.validate();
  }

  /**
   * Works on the currently selected link, which select() guarantees is a function link because the
   * buttons are enabled only then.
   */
  public void renameFunction() {
    String oldName = curSelLink.getKey();
    String newName = oldName;
    while (true) {
      newName = GECAMedBaseDialogImpl.showInputMessageDialog(view, Translatrix.getTranslationString("formeditor.rename_function"), Translatrix.getTranslationString("formeditor.enter_function_name"), newName);
      if (newName == null)
        return;
      newName = newName.trim();
      if (isValidFunctionName(newName))
        break;
      GECAMedBaseDialogImpl.showMessageDialog(view, Translatrix.getTranslationString("formeditor.function_name"), Translatrix.getTranslationString("formeditor.enter_valid_name"), 1);
      newName = null;
    }
    // The map entry is moved to the new key with the link's current text, and the link's own text
    // then has its "function oldName" header rewritten.
    globalModel.getScriptFunctions().remove(oldName);
    curSelLink.setKey(newName);
    curSelLink.setText(newName);
    globalModel.getScriptFunctions().put(curSelLink.getKey(), curSelLink.getScript());
    curSelLink.setScript(curSelLink.getScript().replace("function " + oldName, "function " + newName));
    changeScripts(FUNCTION_SHORTCUT);
    view.validate();
  }

  /**
   * Checks whether the given script is saved
   * 
   * @return true, if saved
   */
  public boolean isSaved(int type, int index) {
    // Types 0 to 2 hold ScriptLinks; key and shortcut labels have nothing to save and always count
    // as saved.
    if (type < 3) {
      ScriptLink link = (ScriptLink) scripts[type].get(index);
      return isSaved(link);
    }
    return true;
  }

  /**
   * Compares the text in the link with the stored copy: the global init script, the current
   * component's formula at the link's list index, or the function map entry under the link's key.
   */
  public boolean isSaved(ScriptLink link) {
    int type = link.getType();
    if (type == INIT_SCRIPT)
      return ((ScriptLink) scripts[type].get(0)).getScript().equals(globalModel.getInitScript());
    else if (type == LISTENER_METHOD) {
      int scriptIndex = getScriptIndex(link);
      // A link no longer in its list has no stored counterpart and is reported unsaved.
      if (scriptIndex < 0)
        return false;
      if (!curSelComp.getScriptAt(scriptIndex).equals(link.getScript()))
        return false;
    } else if (type == FUNCTION) {
      String key = link.getKey();
      // A key missing from the map gives null, and equals(null) is false, so such a function
      // counts as unsaved.
      if (!link.getScript().equals(globalModel.getScriptFunctions().get(key)))
        return false;
    }
    return true;
  }

  public boolean isSaved(int type) {
    for (int index = 0; index < scripts[type].size(); index++)
      if (!isSaved(type, index))
        return false;
    return true;
  }

  public boolean isSaved() {
    for (int type = 0; type < SCRIPT_SIZE_WEST; type++)
      if (!isSaved(type))
        return false;
    return true;
  }

  /**
   * Counts script types with at least one unsaved link, not individual scripts, so the result is 0
   * to 3.
   */
  public int unsavedScripts() {
    int i = 0;
    for (int type = 0; type < SCRIPT_SIZE_WEST; type++)
      if (!isSaved(type))
        i++;
    return i;
  }

  /**
   * Copies one link's text into the global model, then clears its unsaved mark and flags the whole
   * form as modified.
   */
  private void saveScript(int type, int index) {
    String s = ((ScriptLink) scripts[type].get(index)).getScript();
    if (type == INIT_SCRIPT)
      globalModel.setInitScript(s);
    else if (type == LISTENER_METHOD)
      globalModel.getView().getComponent(curSelComp.getName()).setFormulaAt(index, s);
    else if (type == FUNCTION) {
      String key = ((ScriptLink) scripts[type].get(index)).getKey();
      globalModel.getScriptFunctions().put(key, s);
    }
    view.markAsSaved(type, index);
    globalModel.getView().setModified(true);
  }

  private void saveScript(int type) {
    for (int index = 0; index < scripts[type].size(); index++)
      saveScript(type, index);
  }

  public void saveSelectedScript() {
    // The link's list position doubles as its formula or function index, which is why it is looked
    // up with getScriptIndex.
    saveScript(curSelLink.getType(), getScriptIndex(curSelLink));
    view.enableButtons(false);
  }

  public void saveAllScripts() {
    for (int type = 0; type < SCRIPT_SIZE_WEST; type++)
      for (int index = 0; index < scripts[type].size(); index++)
        saveScript(type, index);
  }

  /**
   * The inverse of saveScript: overwrites the link's text with the stored copy and clears its
   * unsaved mark without touching the form.
   */
  private void resetScript(int type, int index) {
    if (type == INIT_SCRIPT)
      ((ScriptLink) scripts[type].get(index)).setScript(globalModel.getInitScript());
    else if (type == LISTENER_METHOD)
      ((ScriptLink) scripts[type].get(index)).setScript(globalModel.getView().getComponent(curSelComp.getName()).getScriptAt(index));
    else if (type == FUNCTION) {
      String key = ((ScriptLink) scripts[type].get(index)).getKey();
      ((ScriptLink) scripts[type].get(index)).setScript(globalModel.getScriptFunctions().get(key));
    }
    view.markAsSaved(type, index);
  }

  public void resetSelectedScript() {
    resetScript(curSelLink.getType(), getScriptIndex(curSelLink));
  }

  public void resetAllScripts() {
    for (int type = 0; type < SCRIPT_SIZE_WEST; type++)
      for (int index = 0; index < scripts[type].size(); index++)
        resetScript(type, index);
  }

  /**
   * Updates the gui and changes the methods
   */
  public void update(String componentKey) {
    // Consumes the flag set by a cancelled switch so the reselection it triggers does nothing
    // else.
    if (!editorIsInitilized && reselectLastComponent) {
      reselectLastComponent = false;
      return;

    }

    // Keys that are not editable components fall back to the globally selected component.
    EditableComponent c = globalModel.getEditableComponents().get(componentKey);
    // if this is not a real component or the same one, just pass by
    if (c == null)
      c = globalModel.getCurrentlySelectedComponent();
    if (c == null && !scripts[COMPONENT_KEYS].isEmpty())
      return;
    // Choosing a non-real component or the one already shown only syncs the global selection with
    // the view's instance and keeps the current listener links.
    if (!scripts[COMPONENT_KEYS].isEmpty() && curSelComp != null && (!c.isRealComponent() || (curSelComp != null && c.getName().equals(curSelComp.getName())))) {
      globalModel.setCurrentlySelectedComponent(globalModel.getView().getComponent(c.getName()));
      view.validate();
      return;
    }
    // is C a real component and is CurSelComp still linked
    if (c != null && c.isRealComponent() && (curSelComp != null && globalModel.getEditableComponents().containsKey(curSelComp.getKey()))) {
      if (!isSaved(LISTENER_METHOD)) {
        int yesNoCancel = 1;
        yesNoCancel = GECAMedBaseDialogImpl.showMessageDialog(view, Translatrix.getTranslationString("formeditor.save_changes_title"), Translatrix.getTranslationString("formeditor.save_changes"), 4);
        // Result 0 saves the listener scripts; result 2 marks the reselection and asks the global
        // model to select the old component again, leaving this editor unchanged.
        if (yesNoCancel == 0)
          saveScript(LISTENER_METHOD);
        else if (yesNoCancel == 2) {
          reselectLastComponent = true;
          globalModel.update(curSelComp, false);
          return;
        }
      }
    }
    globalModel.setCurrentlySelectedComponent(c);
    // With no component keys yet there is no component whose listeners can be shown.
    if (scripts[COMPONENT_KEYS].isEmpty())
      curSelComp = null;
    else if (c.isRealComponent())
      curSelComp = c;
    changeScripts(LISTENER_METHOD);
    // After the listener links are rebuilt the old selection may point to a discarded link, so the
    // init script is selected.
    select((ScriptLink) scripts[INIT_SCRIPT].get(0));
    view.validate();
  }

  /**
   * Re-reads the global selection each time the dialog is reopened, then rebuilds the listener and
   * key lists from the current form.
   */
  public void openEditor() {
    curSelComp = globalModel.getCurrentlySelectedComponent();
    view.setVisible(true);
    view.selectInComponentBox(curSelComp);
    changeScripts(LISTENER_METHOD);
    changeScripts(COMPONENT_KEYS);
    globalModel.getView().repaint();
  }

  public JComponent getScriptAt(int type, int index) {
    return scripts[type].get(index);
  }

  public ScriptLink getCurrentlySelectedLink() {
    return curSelLink;
  }

  public ArrayList<JComponent> getScriptAt(int type) {
    return scripts[type];
  }

  public Collection<EditableComponent> getComponents() {
    return globalModel.getEditableComponents().values();
  }

  /**
   * Returns -1 when the link is not in the list for its own type.
   */
  public int getScriptIndex(ScriptLink l) {
    return scripts[l.getType()].indexOf(l);
  }

  /**
   * Returns the view
   */
  public ScriptEditorView getView() {
    return view;
  }

  /**
   * The flag is not stored here; the view reports the mode itself and only the listener list is
   * redrawn.
   */
  public void setExtendedModus(boolean extendedModus) {
    view.setScriptLinks(LISTENER_METHOD);
    view.validate();
  }

  public boolean isExtendedModus() {
    return view.isExtendedModus();
  }

  public Collection<String> getFunctionNames() {
    return globalModel.getScriptFunctions().keySet();
  }

  public FormEditorModel getGlobalModel() {
    return globalModel;
  }

  /**
   * A name is accepted only if makeObjectName leaves it unchanged, the result is not empty and no
   * function already uses it; "foo" twice fails on the second try.
   */
  private boolean isValidFunctionName(String name) {
    String vaildName = ComponentSettingsController.makeObjectName(name);
    if (vaildName.equals("") || !vaildName.equals(name) || globalModel.getScriptFunctions().get(name) != null)
      return false;
    return true;
  }

  /**
   * Rebuilds all completions from scratch in four groups: component keys, fixed constants (pairs
   * of key and description), function calls and code templates.
   */
  private void fillCompletionProvider() {
    provider.clear();
    for (EditableComponent ec : getComponents())
      if (ec != null)
        provider.addCompletion(new IconCompletion(provider, ec.getKey(), ec.getComponentSimpleName(), AC_ICON_COMPONENT));
    for (String[] constant : FormController.FIX_KEYS)
      provider.addCompletion(new IconCompletion(provider, constant[0], constant[1], AC_ICON_CONSTANT));
    addFunctionCompletions(provider);
    for (String key : SCRIPT_TEMPLATES)
      provider.addCompletion(new IconCompletion(provider, key, scriptTemplates.getProperty(key), null, AC_ICON_TEMPLATE));
  }

  /**
   * Derives a call snippet from each function's header; e.g. "function foo (a, b) {...}" yields
   * replacement "foo(a, b);" and description "a, b".
   */
  private void addFunctionCompletions(DefaultCompletionProvider provider) {
    Map<String, String> functions = globalModel.getScriptFunctions();
    for (String functionName : functions.keySet())
      try {
        String script = functions.get(functionName);
        // Adding 8 skips the word "function"; the replacement runs up to and including the first
        // ')' after it.
        int startIndex = script.indexOf("function") + 8;
        int endIndex = script.indexOf(')', startIndex) + 1;
        String replacementText = script.substring(startIndex, endIndex).trim().replace(" (", "(").concat(";");
        // The description is the text between that '(' and ')', since endIndex is moved back onto
        // the ')'.
        startIndex = script.indexOf('(', startIndex) + 1;
        endIndex--;
        StringBuffer description = new StringBuffer(script.substring(startIndex, endIndex).trim());
        IconCompletion completion = new IconCompletion(provider, functionName, replacementText, description.toString(), AC_ICON_FUNCTION);
        provider.addCompletion(completion);
      } catch (Exception e) {
        logger.log(Level.WARN, "Function " + functionName + " themes not to be correct.");
      }
  }

  /**
   * Test-runs the editor's text in a fresh script engine that knows every form component by key,
   * showing either a no-error message or the engine's error.
   */
  public void checkScript() {
    HashMap<String, JComponent> engineComponents = new HashMap<String, JComponent>();
    ArrayList<JComponent> componentList = new ArrayList<JComponent>();
    JComponent component;
    for (EditableComponent ec : getComponents())
      if (ec != null) {
        component = ec.getComponent();
        engineComponents.put(ec.getKey(), component);
        componentList.add(component);
      }
    ScriptEngine engine = FormController.getEngine(engineComponents, new JPanel(), new HashMap<>(), new HashMap<>());

    EventObject event = null;
    String key = getCurrentlySelectedLink().getKey();
    // Picks a dummy event whose class matches words in the link's key, so scripts that read the
    // event variable can run; unmatched keys leave event unset.
    Component source = getCurrentlySelectedComponent();
    if (key.contains("mouse")) {
      if (key.contains("wheel"))
        event = new MouseWheelEvent(source, -1, 0, -1, 0, 0, 1, false, 0, 1, 1);
      else
        event = new MouseEvent(source, 0, 0, -1, 0, 0, 1, false);
    } else if (key.contains("focus"))
      event = new FocusEvent(source, -1);

    else if (key.contains("key"))
      event = new KeyEvent(source, -1, 0, -1, 0, 'a');

    else if (key.contains("caret"))
      event = new CaretEvent(source) {
        private static final long serialVersionUID = 1L;

        @Override
        public int getMark() {
          return 0;
        }

        @Override
        public int getDot() {
          return 0;
        }
      };

    else if (key.contains("action"))
      event = new ActionEvent(source, -1, "");
    else if (key.contains("state"))
      if (key.contains("item"))
        event = new ItemEvent(new JCheckBox(), -1, source, 0);
      else
        event = new ChangeEvent(source);
    else if (key.equals("contentReloaded"))
      event = new EventObject(source);


    if (event != null)
      engine.put("event", event);
    // Every known function is predeclared with an empty body so calls to other functions resolve
    // while only the edited text is really checked.
    for (String name : getFunctionNames())
      try {
        engine.eval("function " + name + "() {}");
      } catch (ScriptException e) {
      }
    try {
      // Only the text currently in the editor is evaluated, not the stored version of the script.
      engine.eval(view.getEditor().getText());
      view.setErrorMsg(Translatrix.getTranslationString("formeditor.no_error"), false);
    } catch (ScriptException error) {
      view.setErrorMsg(error.getMessage(), true);
    }
  }

  /**
   * Falls back to the key chosen in the view's combo box when the global model has no selection.
   */
  private Component getCurrentlySelectedComponent() {
    EditableComponent curSelComp = globalModel.getCurrentlySelectedComponent();
    if (curSelComp == null) {
      String key = view.getSelectedKey();
      curSelComp = globalModel.getEditableComponents().get(key);
    }
    return curSelComp;
  }

  /**
   * Reads the template properties from the module's resources folder, keeping whatever was loaded
   * if any step fails.
   */
  private static Properties loadScriptTemplates() {
    InputStreamReader reader = null;
    InputStream istream = null;
    BufferedInputStream bistream = null;
    Properties p = new Properties();
    try {
      istream = FormEditorModule.class.getResourceAsStream("resources" + "/" + "scriptTemplates.properties");
      bistream = new BufferedInputStream(istream);
      reader = new InputStreamReader(bistream);
      p.load(reader);
      reader.close();
    } catch (Exception e) {
      logger.log(Level.ERROR, "Could not load the script templates", e);
    } finally {
      // Closing the outermost wrapper also closes the streams beneath it, so only the first
      // non-null one of reader, buffer and raw stream is closed.
      try {
        if (reader != null)
          reader.close();
        else if (bistream != null)
          bistream.close();
        else if (istream != null)
          istream.close();
      } catch (IOException e) {
        logger.log(Level.WARN, "Could not close reader or stream", e);
      }
    }
    return p;
  }

}
