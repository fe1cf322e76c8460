/*
 * Uninstalls a template on a background thread: it marks the template busy and loading, drops
 * "Login" from its title, deletes the stored widgets and blanks the saved username and password
 * keyed by that title, then shows home, removes and closes the template's page and releases its
 * resources.
 */
package unnamed;

final class SetupThread extends Thread
{
  private final TemplateScreen template;

  SetupThread(TemplateScreen template)
  {
    this.template = template;
  }

  public final void run()
  {
    template.setBusy(true);
    template.setLoading(true);

    try
    {
      //Remove the stored widgets and credentials of the template
      if (template.title.indexOf("Login") >= 0)
      {
        template.title = StringUtils.replace(template.title, "Login", "");
      }

      ComponentStore.deleteStore(template.title + "Widgets");
      RecordStoreUtil.writeRecord(template.title + "_" + "Username", "");
      RecordStoreUtil.writeRecord(template.title + "_" + "Password", "");
      
      //Return to the home screen and open the template's page
      HomeScreen home = (HomeScreen)MainScreen.app.getPage("Home");
      MainScreen.app.showPage(home, true);
      MainScreen.app.removePage(template.title);
      MainScreen.app.closePage(template.title);
      template.releaseResources();
    }
    catch (Exception e)
    {
      Logger.logError("@uninstallTemplate: " + e.toString());
    }

    // Reached after success or a logged failure, so both flags are cleared on either path.
    template.setBusy(false);
    template.setLoading(false);
  }
}
