package validation

import app.mvp.BasePresenter

/**
 * Adds nothing to BasePresenter; it only pairs SecurityValidationView with SecurityValidationModel.
 */
class SecurityValidationPresenter(view: SecurityValidationView, model: SecurityValidationModel) : BasePresenter<SecurityValidationView, SecurityValidationModel>(view, model)
